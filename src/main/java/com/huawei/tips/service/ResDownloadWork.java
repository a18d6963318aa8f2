/*
 * Keeps a daily periodic WorkManager job, unique under the name and tag "ResDownload", that
 * updates tip resources. schedule first checks that tips may run and that the recsys app is
 * installed, and cancels all tagged work otherwise. It then enqueues the job with battery, storage
 * and network constraints and an initial delay taken from a custom pref or from a random or fixed
 * default. Each run of doWork repeats the work check and fails and cancels if it no longer holds.
 * It retries when device conditions block network access, and otherwise returns success or retry
 * from the resource update.
 */
package com.huawei.tips.service;

import android.content.Context;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.huawei.tips.base.cache.SharedPrefs;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.common.utils.ConnUtils;
import com.huawei.tips.common.utils.DeviceUtils;
import com.huawei.tips.common.utils.SystemUtils;
import com.huawei.tips.res.TipsResManager;

import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

public class ResDownloadWork extends Worker {
    public ResDownloadWork(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void cancelWork(Context ctx) {
        LogUtils.info("cancelWork");
        if (ctx == null) {
            LogUtils.warn("ctx null ");
            return;
        }
        WorkManager.getInstance(ctx).cancelAllWorkByTag("ResDownload");
    }

    public static void scheduleFixed(Context ctx) {
        schedule(ctx, false);
    }

    public static void scheduleRandom(Context ctx) {
        schedule(ctx, true);
    }

    /**
     * -1 marks that no custom delay is set; it is returned both when the pref store is unavailable
     * and when the key is absent.
     */
    private static long getCustDelay(Context ctx) {
        return SharedPrefs.getInstance(ctx, "job_cust_config")
                .map(
                        pref ->
                                pref.getLongOrDefault(
                                        "res_download_init_delay", -1L))
                .orElse(-1L);
    }

    private static long getSchedulePeriod(Context ctx, boolean random) {
        long custDelay = getCustDelay(ctx);
        // Any other stored value, including 0, is used as the delay in seconds and overrides
        // random mode.
        if (custDelay != -1L) {
            LogUtils.info("use the cust delay seconds:" + custDelay);
            return custDelay;
        }

        long randomSecond = 1200L;
        if (random) {
            SecureRandom ran = new SecureRandom();
            // nextInt(85200) yields 0 to 85199, so the delay is 1200 to 86399 seconds: from 20
            // minutes up to one second short of a day. Fixed mode always waits 1200 seconds.
            randomSecond = ran.nextInt(85200) + 1200;
        }
        LogUtils.info("getRandomSchedulePeriod: " + randomSecond);
        return randomSecond;
    }

    /**
     * These conditions are checked inside doWork, not as WorkManager constraints. Failing any of
     * them makes the run retry with the backoff set in schedule.
     */
    private static boolean isNetAccessAllowed(Context context) {
        if (!DeviceUtils.isCurrentUserOwner()) {
            LogUtils.warn("tips down load only support owner user");
            return false;
        }

        if (SystemUtils.isPowerSaveMode()) {
            LogUtils.warn("do not exe the net access when power save");
            return false;
        }

        if (DeviceUtils.shouldSkipSetup(context)) {
            LogUtils.warn("do not exe the net access when oobe status");
            return false;
        }

        if (!ConnUtils.hasValidatedNetwork(context)) {
            LogUtils.warn("conn not valid.");
            return false;
        }

        if (DeviceUtils.isBatteryLow(context)) {
            LogUtils.warn("low battery.");
            return false;
        }

        if (DeviceUtils.isMemoryLow(context)) {
            LogUtils.warn("low memory.");
            return false;
        }

        return true;
    }

    /**
     * Failing this gate cancels all tagged work both in schedule and in doWork, so the job does
     * not come back until schedule is called again and the gate passes.
     */
    private static boolean isWorkAllowed(Context ctx) {
        if (!DeviceUtils.canRunTips(ctx)) {
            LogUtils.warn("tips not enabled or version changed");
            return false;
        }

        if (!DeviceUtils.isRecsysInstalled(ctx)) {
            LogUtils.warn("depend app not valid");
            return false;
        }

        return true;
    }

    private static void schedule(Context ctx, boolean useRandomDelay) {
        LogUtils.info("schedule, isRandom: " + useRandomDelay);

        if (!isWorkAllowed(ctx)) {
            cancelWork(ctx);
            LogUtils.warn("work schedule not allowed, cancel and exit");
            return;
        }

        Constraints.Builder builder = new Constraints.Builder();
        builder.setRequiresBatteryNotLow(true).setRequiresStorageNotLow(true).setRequiredNetworkType(NetworkType.CONNECTED);
        Constraints constraints = builder.build();

        PeriodicWorkRequest.Builder baseRequest =
                new PeriodicWorkRequest.Builder(ResDownloadWork.class, 1L, TimeUnit.DAYS)
                        .setConstraints(constraints);

        // Exponential backoff starting at 1200 seconds applies to retry results from doWork.
        long backOffDuration = 1200L;
        long schedulePeriod = getSchedulePeriod(ctx, useRandomDelay);

        PeriodicWorkRequest periodicRequest =
                baseRequest
                        .setInitialDelay(schedulePeriod, TimeUnit.SECONDS)
                        .setBackoffCriteria(
                                BackoffPolicy.EXPONENTIAL,
                                backOffDuration,
                                TimeUnit.SECONDS)
                        .addTag("ResDownload")
                        .build();

        WorkManager.getInstance(ctx)
                .enqueueUniquePeriodicWork(
                        "ResDownload",
                        useRandomDelay
                                ? ExistingPeriodicWorkPolicy.REPLACE
                                : ExistingPeriodicWorkPolicy.KEEP,
                        periodicRequest);
    }

    @Override
    public Result doWork() {
        LogUtils.info("ResDownloadWork doing");
        Context ctx = this.getApplicationContext();
        if (!isWorkAllowed(ctx)) {
            LogUtils.warn("work is not allowed");
            cancelWork(ctx);
            // failure ends only this run; the cancel above is what stops later periodic runs.
            return Result.failure();
        }

        if (!isNetAccessAllowed(ctx)) {
            LogUtils.warn("net access not allowed");
            return Result.retry();
        }

        return TipsResManager.getInstance().updateRes() ? Result.success() : Result.retry();
    }
}
