/*
 * Decides whether a package may be the target of this app's intents and, when an intent has no
 * target, pins it to a given package. A package passes isPackageAllowed if it is a system app, is
 * signed like the "android" package, holds the MDM permission, or is signed like this app.
 * setPackageIfAllowed runs that check on whichever package the intent will reach.
 */
package com.huawei.tips.common.utils;

import android.content.Context;
import android.content.Intent;

import com.huawei.secure.android.common.intent.SafeIntent;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.base.util.TextUtils2;

/**
 * 安装包检查类
 */
public class PackageAccessChecker {
    /**
     * 判断安装包是否有权限
     *
     * @param context context
     * @param packageName packageName
     * @return boolean
     */
    public static boolean isPackageAllowed(Context context, String packageName) {
        // The checks run in this order and stop at the first true one.
        return context != null
                && !TextUtils2.isEmpty(packageName)
                && (PackageUtils.isSystemApp(context, packageName)
                || PackageUtils.isSignedByAndroidSystem(context, packageName)
                || PackageUtils.hasMdmPermission(context, packageName)
                || PackageUtils.isSignedByTips(context, packageName));
    }

    /**
     * An intent that already names a package or component keeps it, only that target is checked,
     * and packageName is ignored. Otherwise packageName is set before the check and stays set even
     * when the check returns false.
     */
    public static boolean setPackageIfAllowed(Context context, Intent intent, String packageName) {
        LogUtils.info("pkgname: " + packageName);
        if (context == null || intent == null || packageName == null) {
            return false;
        }

        SafeIntent safeIntent = new SafeIntent(intent);

        // 已指定包名或组件时不再设置，只检查指定的包
        if (!TextUtils2.isEmpty(safeIntent.getPackage())
                || safeIntent.getComponent() != null) {
            // The explicit package wins over the component's package when both are present.
            return isPackageAllowed(context, TextUtils2.isEmpty(safeIntent.getPackage())
                    ? safeIntent.getComponent().getPackageName() : safeIntent.getPackage());
        }

        // 设置包名
        intent.setPackage(packageName);

        return isPackageAllowed(context, packageName);
    }
}
