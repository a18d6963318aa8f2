/*
 * Stand-in for the EMUI system API HwFoldScreenManagerEx: the fold state comes from system
 * properties, "hw.fold.foldable" (false when unset) and "hw.fold.display_mode" (1 is expanded;
 * 0 when unset).
 */
package com.huawei.android.fsm;

import android.os.SystemProperties;

public class HwFoldScreenManagerEx {
    public static boolean isFoldable() {
        return SystemProperties.getBoolean("hw.fold.foldable", false);
    }

    public static int getDisplayMode() {
        return SystemProperties.getInt("hw.fold.display_mode", 0);
    }
}
