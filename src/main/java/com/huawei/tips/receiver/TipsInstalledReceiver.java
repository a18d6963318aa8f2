/*
 * On any broadcast it receives, compares the bundleName extra with the package name found by
 * PackageUtils.findInstalledTipsPackage, and releases the JumpManager singleton when they match.
 */
package com.huawei.tips.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.secure.android.common.intent.SafeIntent;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.base.util.TextUtils2;
import com.huawei.tips.common.utils.PackageUtils;
import com.huawei.tips.support.JumpManager;

/**
 *  Received whenever a broadcast is sent.
 */
public class TipsInstalledReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.info("onReceive.");
        if (context == null) {
            LogUtils.warn("ctx null ");
            return;
        }
        final SafeIntent safeIntent = new SafeIntent(intent);
        final String installedTipsPackageName =
                PackageUtils.findInstalledTipsPackage(context).orElse(TextUtils2.empty());
        // A bundleName equal to the found package releases JumpManager; any other value only logs
        // a warning.
        if (!TextUtils2.equals(safeIntent.getStringExtra("bundleName"), installedTipsPackageName)) {
            LogUtils.warn("not tips.");
        } else {
            JumpManager.getInstance().release();
        }
    }
}
