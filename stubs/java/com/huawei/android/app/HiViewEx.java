/*
 * Stand-in for the EMUI system API HiViewEx: the device's event log. Each reported event is
 * written to the Android log under the tag "HiView" so a run can see it.
 */
package com.huawei.android.app;

import android.util.Log;

public class HiViewEx {
    public static void report(HiEventEx event) {
        if (event != null) {
            Log.i("HiView", "event " + event.eventId + " app " + event.appInfo);
        }
    }
}
