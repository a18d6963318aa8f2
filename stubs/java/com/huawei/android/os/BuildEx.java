/*
 * Stand-in for the EMUI system API BuildEx: VERSION.EMUI_SDK_INT is the EMUI API level, read once
 * from the system property "ro.build.hw_emui_api_level" (0 when unset). It is not final, so a
 * test that cannot set the property before the class loads may assign it.
 */
package com.huawei.android.os;

import android.os.SystemProperties;

public class BuildEx {
    public static class VERSION {
        public static int EMUI_SDK_INT = SystemProperties.getInt("ro.build.hw_emui_api_level", 0);
    }
}
