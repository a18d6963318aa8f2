/*
 * Background work that sends the self-recommendation notification when SelfRecommendScheduler
 * allows it, and otherwise cancels the scheduled self-recommendation.
 */
package com.huawei.tips.receiver;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Self Recommendation Work
 */
public class SelfRecommendWork extends Worker {
    private Context context;

    public SelfRecommendWork(
            Context context,
            WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @Override
    public Result doWork() {
        // A refusal cancels the recommendation rather than waiting for a later run; both paths
        // report success.
        if (!SelfRecommendScheduler.canSendSelfRecommend(context)) {
            SelfRecommendScheduler.cancelSelfRecommend(context);
            return Result.success();
        }
        SelfRecommendScheduler.sendSelfRecommendNotification(context);
        return Result.success();
    }
}
