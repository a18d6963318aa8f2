/*
 * Stand-in for the EMUI system API WindowManagerEx (app): isTopFullscreen() tells whether the top
 * window is full screen, read from the system property "hw.top_fullscreen" (false when unset).
 */
package com.huawei.android.app;

import android.os.SystemProperties;

public class WindowManagerEx {
    public static boolean isTopFullscreen() {
        return SystemProperties.getBoolean("hw.top_fullscreen", false);
    }
}
