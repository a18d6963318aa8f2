/*
 * Handles one action, com.huawei.tips.HIGHLIGHT_FEATURES_REC, by passing its EXTRA_REC_PARAM
 * string to SmartScreenHelper. The helper first decides whether the smart-screen dialog may show,
 * and then shows it. Other actions are only logged.
 */
package com.huawei.tips.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.secure.android.common.intent.SafeIntent;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.base.util.TextUtils2;

/**
 * Tips Intent Broadcast Receiver
 */
public class TipsBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
        final SafeIntent safeIntent = new SafeIntent(intent);
        final String action = safeIntent.getAction();
        LogUtils.info("onReceive action:" + action);
        if (ctx == null || TextUtils2.isEmpty(action)) {
            LogUtils.warn("parameter exception");
            return;
        }
        if (TextUtils2.equals("com.huawei.tips.HIGHLIGHT_FEATURES_REC", action)) {
            // The extra may be absent; the same value goes to both the check and the show call.
            final String paramStr = safeIntent.getStringExtra("EXTRA_REC_PARAM");
            if (SmartScreenHelper.canShowSmartScreenDialog(ctx, paramStr)) {
                // show Smart Screen Dialog
                SmartScreenHelper.showSmartScreen(ctx, paramStr);
            }
        } else {
            LogUtils.info("Action not supported:" + action);
        }
    }
}
