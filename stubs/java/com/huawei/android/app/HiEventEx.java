/*
 * Stand-in for the EMUI system API HiEventEx: one event for the device's event log (HiViewEx),
 * holding its id and the reporting app's package and version.
 */
package com.huawei.android.app;

import android.content.Context;
import android.content.pm.PackageManager;

public class HiEventEx {
    final int eventId;

    String appInfo = "";

    public HiEventEx(int eventId) {
        this.eventId = eventId;
    }

    public HiEventEx putAppInfo(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // version stays empty
        }
        appInfo = context.getPackageName() + " " + version;
        return this;
    }
}
