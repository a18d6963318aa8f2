/*
 * Starts a recurring SelfRecommendTriggerWork job on a first boot that qualifies for self
 * recommendation. shouldTriggerSelfRecommend reads the "first_boot" flag and clears it, and only
 * then checks region, SDK level and isRecsysInstalled. scheduleSelfRecommendTrigger enqueues the
 * job only when that check passes, and the cancel method removes the job by tag.
 */
package com.huawei.tips.receiver;

import android.content.Context;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.huawei.tips.base.cache.SharedPrefs;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.common.utils.DeviceUtils;
import com.huawei.tips.common.utils.SystemUtils;

import java.util.concurrent.TimeUnit;

public class SelfRecommendTriggerScheduler {
    public static void cancelSelfRecommendTrigger(Context context) {
        LogUtils.info("cancel self recommend trigger");
        if (context == null) {
            LogUtils.warn("ctx null ");
            return;
        }
        // cancel the scheduled self recommend trigger work
        WorkManager.getInstance(context).cancelAllWorkByTag("SelfRecommendTrigger");
    }

    /**
     * Initial delay in seconds from "job_cust_config", defaulting to 30 when the key or the
     * preferences are missing.
     */
    private static long getTriggerInitDelaySec(Context context) {
        return SharedPrefs.getInstance(context, "job_cust_config").map(sharedPrefs -> {
            return Long.valueOf(sharedPrefs.getLongOrDefault("self_recommend_trigger_init_delay", 30L));
        }).orElse(Long.valueOf(30L)).longValue();
    }

    private static boolean isFirstBoot(Context context) {
        if (context != null) {
            // An absent key and preferences that cannot be opened both read as first boot.
            return SharedPrefs.getInstance(context, "shared_pref_file_name").map(sharedPrefs -> {
                return Boolean.valueOf(sharedPrefs.getBoolean("first_boot", true));
            }).orElse(true).booleanValue();
        }
        LogUtils.warn("ctx null ");
        return false;
    }

    public static void scheduleSelfRecommendTrigger(Context context) {
        LogUtils.info("self recommend trigger");
        if (context == null) {
            LogUtils.warn("ctx null ");
        } else if (shouldTriggerSelfRecommend(context)) {
            // The job runs every 15 minutes, starting after the configured delay. KEEP keeps an
            // existing job, though once the flag is cleared this enqueue is not reached again.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork("SelfRecommendTrigger", ExistingPeriodicWorkPolicy.KEEP, new PeriodicWorkRequest.Builder(SelfRecommendTriggerWork.class, 15L, TimeUnit.MINUTES).setInitialDelay(getTriggerInitDelaySec(context), TimeUnit.SECONDS).addTag("SelfRecommendTrigger").build());
        }
    }

    private static void markNotFirstBoot(Context context) {
        if (context == null) {
            LogUtils.warn("ctx null ");
        } else {
            SharedPrefs.getInstance(context, "shared_pref_file_name").ifPresent(sharedPrefs -> {
                sharedPrefs.enableApply();
                sharedPrefs.putBoolean("first_boot", false);
            });
        }
    }

    private static boolean shouldTriggerSelfRecommend(Context context) {
        if (context == null) {
            LogUtils.warn("ctx null ");
            return false;
        } else if (!isFirstBoot(context)) {
            LogUtils.info("not first boot");
            return false;
        } else {
            // The flag is cleared before the region and device checks, so a device that fails them
            // on the first call is never checked again. If the preferences cannot be opened,
            // nothing is written and isFirstBoot keeps reading true, so the checks repeat on every
            // call.
            markNotFirstBoot(context);
            if (SystemUtils.isChinaArea()) {
                LogUtils.warn("china area");
                return false;
            } else if (!DeviceUtils.isEmuiSdkAtLeast18()) {
                LogUtils.warn("emui not supported");
                return false;
            } else if (DeviceUtils.isRecsysInstalled(context)) {
                return true;
            } else {
                LogUtils.warn("hi ds not exist");
                return false;
            }
        }
    }
}
