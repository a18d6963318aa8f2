/*
 * Receives boot broadcasts and schedules background work. BOOT_COMPLETED schedules knock
 * registration when supported, a randomized resource download, and the self-recommendation
 * trigger. PRE_BOOT_COMPLETED resets the privacy dialog show count, schedules self-recommendation
 * directly, and schedules knock registration when supported. Other actions are only logged.
 */
package com.huawei.tips.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.secure.android.common.intent.SafeIntent;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.base.util.TextUtils2;
import com.huawei.tips.common.utils.DeviceUtils;
import com.huawei.tips.privacy.PrivacyDialogCounter;
import com.huawei.tips.service.ResDownloadWork;

/**
  * Boot Broadcast Receiver
 */
public class SysBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
        final SafeIntent safeIntent = new SafeIntent(intent);
        final String action = safeIntent.getAction();
        if (ctx == null || TextUtils2.isEmpty(action)) {
            LogUtils.warn("parameter exception");
            return;
        }
        switch (action) {
            case "android.intent.action.BOOT_COMPLETED":
                scheduleKnockRegisterIfSupported(ctx);
                ResDownloadWork.scheduleRandom(ctx);
                // schedule self recommendation
                SelfRecommendTriggerScheduler.scheduleSelfRecommendTrigger(ctx);
                break;
            case "android.intent.action.PRE_BOOT_COMPLETED":
                handlePreBoot(ctx);
                scheduleKnockRegisterIfSupported(ctx);
                break;
            default:
                LogUtils.info("Action not supported:" + action);
                break;
        }
    }

    /**
     * Resetting the show count means PrivacyUpgradeWork's show limit counts afresh after this
     * broadcast.
     */
    private void handlePreBoot(Context context) {
        PrivacyDialogCounter.resetShowCount(context);
        SelfRecommendScheduler.scheduleSelfRecommend(context);
    }

    private void scheduleKnockRegisterIfSupported(Context ctx) {
        if (ctx == null) {
            LogUtils.warn("parameter exception");
            return;
        }
        // Devices at EMUI SDK 21 or above skip knock registration entirely; only lower versions
        // reach KnockRegisterScheduler.
        if (DeviceUtils.isEmuiSdkAtLeast21()) {
            LogUtils.warn("Emui Version 10 or Higher");
            return;
        }
        KnockRegisterScheduler.scheduleKnockRegister(ctx);
    }
}
