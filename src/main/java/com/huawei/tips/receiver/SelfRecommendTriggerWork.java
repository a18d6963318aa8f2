/*
 * Background work that, once the device is provisioned, schedules the self-recommendation work and
 * then cancels this trigger through SelfRecommendTriggerScheduler.
 */
package com.huawei.tips.receiver;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.common.utils.DeviceUtils;

/**
 * Self Recommend Trigger Work
 */
public class SelfRecommendTriggerWork extends Worker {
    private Context context;

    /**
     * constructor
     *
     * @param context      Context
     * @param workerParams WorkerParameters
     */
    public SelfRecommendTriggerWork(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @Override
    public Result doWork() {
        LogUtils.info("SelfRecommendTrigger");
        final boolean isOobePhase = DeviceUtils.isDeviceNotProvisioned(context);
        // During out-of-box setup neither call runs, so the trigger is not cancelled and the
        // recommendation is not scheduled.
        if (isOobePhase) {
            LogUtils.warn("oobe phase");
            return Result.success();
        }
        SelfRecommendScheduler.scheduleSelfRecommend(context);
        SelfRecommendTriggerScheduler.cancelSelfRecommendTrigger(context);
        return Result.success();
    }
}
