/*
 * Stand-in for the EMUI system API WindowManagerEx (view): LayoutParamsEx.setDisplaySideMode(1)
 * lets the window draw into the screen's side region, done here with Android's
 * layoutInDisplayCutoutMode ALWAYS on the wrapped layout params.
 */
package com.huawei.android.view;

import android.view.WindowManager;

public class WindowManagerEx {
    public static class LayoutParamsEx {
        private final WindowManager.LayoutParams params;

        public LayoutParamsEx(WindowManager.LayoutParams params) {
            this.params = params;
        }

        public void setDisplaySideMode(int mode) {
            if (params != null && mode == 1) {
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
            }
        }
    }
}
