/*
 * Background work that reads a JSON string from input key json_params and parses it into an
 * IntentParser. When tips may run, it shows a tips notification and reports the outcome through
 * TipsReport. A missing context, empty input, or a parse that yields nothing ends the work quietly
 * with success.
 */
package com.huawei.tips.receiver;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.huawei.tips.base.util.JsonUtils;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.base.util.TextUtils2;
import com.huawei.tips.common.report.ha.HaErrorType;
import com.huawei.tips.common.utils.DeviceUtils;
import com.huawei.tips.actions.TipsReport;
import com.huawei.tips.intent.IntentParser;
import com.huawei.tips.notification.TipsNotifier;

/**
 * shot knock shot notification work
 */
public class SwingShotRecommendWork extends Worker {
    private Context context;

    /**
     * constructor
     *
     * @param context      Context
     * @param workerParams WorkerParameters
     */
    public SwingShotRecommendWork(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    private void handleShot(IntentParser intentParser) {
        final boolean canRunTips = DeviceUtils.canRunTips(context);
        // When tips cannot run, an error of type TIPS_SWITCH_OFF is reported for this request
        // instead of showing anything.
        if (!canRunTips) {
            TipsReport.reportError(intentParser, HaErrorType.TIPS_SWITCH_OFF, "no_res");
            LogUtils.warn("service not enabled");
            return;
        }
        // Whatever showTipsNotification returns is passed straight to reportOutcome.
        TipsReport.reportOutcome(intentParser,
                TipsNotifier.getInstance().showTipsNotification(context, intentParser));
    }

    @Override
    public Result doWork() {
        if (context == null) {
            return Result.success();
        }
        final String jsonParams = getInputData().getString("json_params");
        if (TextUtils2.isEmpty(jsonParams)) {
            return Result.success();
        }
        JsonUtils.fromJson(jsonParams, IntentParser.class)
                .ifPresent(this::handleShot);
        return Result.success();
    }
}
