/*
 * Stand-in for the system manager's HwNotificationManagerEx: the device's per-app notification
 * switch. areNotificationsEnabledForPackage reads the system property
 * "hw.notify_enabled.<package>" (true when unset), since Android offers no public query for
 * another app.
 */
package com.huawei.systemmanager.notificationmanager;

import android.os.RemoteException;
import android.os.SystemProperties;

public class HwNotificationManagerEx {
    private static final HwNotificationManagerEx INSTANCE = new HwNotificationManagerEx();

    public static HwNotificationManagerEx getNotificationManager() {
        return INSTANCE;
    }

    public boolean areNotificationsEnabledForPackage(String packageName, int uid) throws RemoteException {
        return SystemProperties.getBoolean("hw.notify_enabled." + packageName, true);
    }
}
