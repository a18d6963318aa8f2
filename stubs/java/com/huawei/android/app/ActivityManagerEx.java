/*
 * Stand-in for the EMUI system API ActivityManagerEx: getCurrentUser() answers from Android's
 * ActivityManager.getCurrentUser() (0 is the owner).
 */
package com.huawei.android.app;

import android.app.ActivityManager;

public class ActivityManagerEx {
    public static int getCurrentUser() {
        return ActivityManager.getCurrentUser();
    }
}
