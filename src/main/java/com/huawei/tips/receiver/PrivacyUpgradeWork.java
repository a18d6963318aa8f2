/*
 * Background work that shows PrivacyUpgradeDialog when PrivacyUpgradeScheduler says an upgrade is
 * due. While the dialog is blocked, it asks WorkManager to retry, counts each retry in
 * PrivacyDialogCounter, and gives up once that count passes its limit. Each launch of the dialog
 * raises the show count, and past that limit the privacy version is updated before launching.
 */
package com.huawei.tips.receiver;

import android.content.Context;
import android.content.Intent;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.intent.IntentJumper;
import com.huawei.tips.privacy.PrivacyDialogCounter;
import com.huawei.tips.privacy.PrivacyVersionUtils;
import com.huawei.tips.ui.PrivacyUpgradeDialog;

/**
* Privacy Upgrade Work
*/
public class PrivacyUpgradeWork extends Worker {
    private Context context;

    /**
     * constructor
     *
     * @param context Context
     * @param workerParams WorkerParameters
     */
    public PrivacyUpgradeWork(
            Context context,
            WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @Override
    public Result doWork() {
        LogUtils.info("doWork");
        if (context == null) {
            return Result.success();
        }
        LogUtils.info("PrivacyUpgradeHelper");
        if (!PrivacyUpgradeScheduler.isPrivacyUpgradeNeeded(context)) {
            return Result.success();
        }
        // While the dialog is blocked, the retry count grows until it passes the limit, after
        // which the upgrade is cancelled; under the limit this is the only path returning retry().
        if (PrivacyUpgradeScheduler.isDialogBlocked(context)) {
            if (PrivacyDialogCounter.hasExceededRetryCount(context)) {
                PrivacyUpgradeScheduler.cancelPrivacyUpgrade(context);
                LogUtils.warn("more than 3 times");
                return Result.success();
            } else {
                PrivacyDialogCounter.incrementRetryCount(context);
                return Result.retry();
            }
        }
        // The count is raised before the check, so the launch that crosses the limit also updates
        // the version; the dialog opens either way.
        PrivacyDialogCounter.incrementShowCount(context);
        if (PrivacyDialogCounter.hasExceededShowCount(context)) {
            PrivacyVersionUtils.updatePrivacyVersion(context);
        }
        // NEW_TASK is needed to start an activity from a worker context, and CLEAR_TASK restarts
        // the dialog's task.
        final Intent intent = new Intent(context, PrivacyUpgradeDialog.class).setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        final IntentJumper.IntentJumperBuilder builder = IntentJumper.builder();
        builder.setContext(context);
        builder.setIntent(intent);
        builder.build().startActivity();
        return Result.success();
    }
}
