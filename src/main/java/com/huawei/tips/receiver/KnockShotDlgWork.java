/*
 * Background work that opens the KnockShotDialog activity through IntentJumper when
 * DeviceUtils.canShowTips allows it. Every path returns success, so a refusal or a missing context
 * is never retried.
 */
package com.huawei.tips.receiver;

import android.content.Context;
import android.content.Intent;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.common.utils.DeviceUtils;
import com.huawei.tips.intent.IntentJumper;
import com.huawei.tips.ui.KnockShotDialog;

/**
 * shot dialog work
 */
public class KnockShotDlgWork extends Worker {
    private Context context;

    /**
     * constructor
     *
     * @param context      Context
     * @param workerParams WorkerParameters
     */
    public KnockShotDlgWork(
            Context context,
            WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @Override
    public Result doWork() {
        if (context == null) {
            return Result.success();
        }
        final boolean isAllowed = DeviceUtils.canShowTips(context, true);
        if (!isAllowed) {
            LogUtils.warn("dialog not allowed");
            return Result.success();
        }
        // A worker context is not an activity, so the intent needs FLAG_ACTIVITY_NEW_TASK.
        // CLEAR_TASK, used with it, clears any task already holding the dialog before it starts.
        final Intent intent = new Intent(context, KnockShotDialog.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        final IntentJumper.IntentJumperBuilder builder = IntentJumper.builder();
        builder.setContext(context);
        builder.setIntent(intent);
        builder.build().startActivity();
        return Result.success();
    }
}
