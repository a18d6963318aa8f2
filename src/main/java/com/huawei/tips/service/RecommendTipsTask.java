/*
 * Runs one tip request off the main thread. It first passes a chain of device and app checks; when
 * a check fails, the task logs, usually reports an error with that check's own error type, and
 * stops. It then branches on the tip's type. Type-two tips go to notifyTip, which shows a
 * notification or, for one specific feature id, hands the serialized tip to the swing-shot
 * scheduler. Type-one tips are launched directly once canShowTips passes, and any other type is
 * reported as a params error.
 */
package com.huawei.tips.service;

import android.content.Context;

import com.huawei.tips.base.util.JsonUtils;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.base.util.TextUtils2;
import com.huawei.tips.common.report.ha.HaErrorType;
import com.huawei.tips.common.utils.DeviceUtils;
import com.huawei.tips.common.utils.FileUtils;
import com.huawei.tips.common.utils.PackageUtils;
import com.huawei.tips.support.FeatureUtil;
import com.huawei.tips.actions.TipsReport;
import com.huawei.tips.intent.IntentParser;
import com.huawei.tips.notification.TipsNotifier;
import com.huawei.tips.receiver.PrivacyUpgradeScheduler;
import com.huawei.tips.receiver.SwingShotRecommendScheduler;

import java.lang.ref.WeakReference;

public class RecommendTipsTask implements Runnable {
    /**
     * The context is held weakly so a queued task does not keep the service alive. If it has been
     * collected by run time, the task does nothing.
     */
    private WeakReference<Context> contextRef;
    private IntentParser tip;

    public RecommendTipsTask(Context context, IntentParser intentParser) {
        contextRef = new WeakReference<>(context);
        this.tip = intentParser;
    }

    private void notifyTip(Context context) {
        // This is checked before the feature-id branch, so the swing path is also blocked when
        // notifications are off.
        if (!PackageUtils.isNotificationEnabled(context, context.getPackageName())) {
            TipsReport.reportError(
                    tip,
                    HaErrorType.HW_TIPS_SWITCH_OFF,
                    "no_res");
            LogUtils.warn("hwtips notify not enabled");
            return;
        }

        if (TextUtils2.equals(
                tip.getFeatureOrResId(), "SF-10044781_f301")) {
            notifySwing(context);
            return;
        }

        boolean notified = TipsNotifier.getInstance().showTipsNotification(context, tip);
        TipsReport.reportOutcome(tip, notified);
    }

    private void notifySwing(Context ctx) {
        LogUtils.info("swingNotify");
        String json = JsonUtils.toJson(tip);
        // On the swing path only a serialization failure is reported here; a successful schedule
        // reports nothing from this method.
        if (TextUtils2.isEmpty(json)) {
            TipsReport.reportOutcome(tip, false);
            return;
        }
        SwingShotRecommendScheduler.scheduleSwingShotRecommend(ctx, json);
    }

    @Override
    public void run() {
        // Returns without reporting anything, unlike the later gates.
        if (FeatureUtil.isEnabled()) {
            LogUtils.warn("mbs waiting service support");
            return;
        }

        Context context = contextRef.get();
        if (context == null || tip == null) {
            LogUtils.warn("param error");
            return;
        }

        // try to trigger some tasks
        PrivacyUpgradeScheduler.schedulePrivacyUpgrade(context);

        if (DeviceUtils.shouldSkipSetup(context)) {
            TipsReport.reportError(
                    tip, HaErrorType.OOBE, "no_res");
            LogUtils.warn("oobe");
            return;
        }

        if (!DeviceUtils.canRunTips(context)) {
            TipsReport.reportError(
                    tip,
                    HaErrorType.TIPS_SWITCH_OFF,
                    "no_res");
            LogUtils.warn("service not enabled");
            return;
        }

        // The tip is rejected only when neither an installed tips package nor a valid restore
        // directory exists; either one is enough to go on.
        if (!PackageUtils.findInstalledTipsPackage(context).isPresent()
                && !FileUtils.isDirPathValid(PackageUtils.getRestorePath())) {
            TipsReport.reportError(
                    tip,
                    HaErrorType.HW_TIPS_NOT_EXIST,
                    "no_res");
            LogUtils.error("hwtips not preinstalled");
            return;
        }

        // Random-delay scheduling replaces any pending download work, so each request that reaches
        // this point restarts the job's initial delay.
        ResDownloadWork.scheduleRandom(context);

        LogUtils.info("RecommendTipsTask: " + tip.toString());

        // Type-two tips skip the canShowTips check below.
        if (tip.isTypeTwo()) {
            notifyTip(context);
            return;
        }

        if (!tip.isTypeOne()) {
            TipsReport.reportError(
                    tip,
                    HaErrorType.PARAMS_ERROR,
                    "no_res");
            LogUtils.warn("RecommendTipsTask, type not supported: " + tip.getType());
            return;
        }

        if (!DeviceUtils.canShowTips(context, tip.isFeatureAvailable())) {
            TipsReport.reportError(
                    tip,
                    HaErrorType.LAN_NOT_SUPPORT,
                    "no_res");
            LogUtils.warn("dialog not allowed");
            return;
        }

        tip.launch(context);
    }
}
