/*
 * Stand-in for the EMUI system API NotificationManagerEx: setAppName shows a substitute app name
 * on a notification through Android's "android.substName" extra.
 */
package com.huawei.android.app;

import android.app.Notification;

public class NotificationManagerEx {
    public static void setAppName(Notification.Builder builder, String appName) {
        if (builder != null) {
            builder.getExtras().putString("android.substName", appName);
        }
    }
}
