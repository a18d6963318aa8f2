/*
 * Decides whether the privacy-upgrade prompt is due and keeps a periodic job running until it is
 * cancelled. schedulePrivacyUpgrade checks isPrivacyUpgradeNeeded and only then enqueues
 * PrivacyUpgradeWork as a unique periodic job; that check requires the owner user, the China area,
 * a changed privacy version and a show count not yet exceeded. cancelPrivacyUpgrade clears the
 * retry count and the job in the same call. isDialogBlocked is a separate gate on the current
 * device state (home screen on top, screen on, tips allowed) for whether a dialog may appear right
 * now.
 */
package com.huawei.tips.receiver;

import android.content.Context;

import androidx.work.BackoffPolicy;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.huawei.tips.base.cache.SharedPrefs;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.privacy.PrivacyDialogCounter;
import com.huawei.tips.privacy.PrivacyVersionUtils;
import com.huawei.tips.common.utils.DeviceUtils;
import com.huawei.tips.common.utils.ServiceUtils;
import com.huawei.tips.common.utils.SystemUtils;

import java.util.concurrent.TimeUnit;

public class PrivacyUpgradeScheduler {
    public static void cancelPrivacyUpgrade(Context context) {
        LogUtils.info("cancel work");
        if (context == null) {
            LogUtils.warn("ctx null ");
            return;
        }
        PrivacyDialogCounter.resetRetryCount(context);
        // cancel the scheduled privacy upgrade work
        WorkManager.getInstance(context).cancelAllWorkByTag("PrivacyUpgrade");
    }

    /**
     * Reads the first-run delay in seconds from the "job_cust_config" preferences. The value 900
     * (15 minutes) is used both when the key is absent and when the preferences cannot be opened.
     */
    private static long getInitDelaySec(Context context) {
        LogUtils.info("getInitDelaySec");
        return SharedPrefs.getInstance(context, "job_cust_config").map(sharedPrefs -> {
            return Long.valueOf(sharedPrefs.getLongOrDefault("privacy_upgrade_init_delay", 900L));
        }).orElse(Long.valueOf(900L)).longValue();
    }

    public static boolean isDialogBlocked(Context context) {
        if (context == null) {
            LogUtils.warn("ctx null ");
            // A null context counts as blocked, so callers treat it the same as any failed device
            // check.
            return true;
        } else if (!ServiceUtils.isHomeTopActivity(context)) {
            LogUtils.warn("not in home!");
            return true;
        } else if (!DeviceUtils.isScreenOn(context)) {
            LogUtils.warn("screen not on!");
            return true;
        } else if (DeviceUtils.canShowTips(context, true)) {
            return false;
        } else {
            LogUtils.warn("dialog no allowed!");
            return true;
        }
    }

    public static boolean isPrivacyUpgradeNeeded(Context context) {
        if (context == null) {
            LogUtils.warn("ctx null ");
            return false;
        } else if (!DeviceUtils.isCurrentUserOwner()) {
            LogUtils.warn("sub user!");
            return false;
        } else if (!SystemUtils.isChinaArea()) {
            LogUtils.warn("oversea area");
            return false;
        } else if (!PrivacyVersionUtils.isPrivacyVersionChanged(context)) {
            LogUtils.warn("privacy version not changed");
            return false;
        } else if (!PrivacyDialogCounter.hasExceededShowCount(context)) {
            return true;
        } else {
            LogUtils.warn("more than 3 times");
            return false;
        }
    }

    public static void schedulePrivacyUpgrade(Context context) {
        LogUtils.info("showPrivacyUpgradeDlg");
        if (context == null) {
            LogUtils.warn("ctx null ");
        } else if (isPrivacyUpgradeNeeded(context)) {
            // KEEP leaves an already scheduled job untouched, so a changed initial delay only
            // takes effect after cancelPrivacyUpgrade. The job repeats every 900 s, WorkManager's
            // 15-minute minimum. Under the linear backoff, failed runs retry after 900, 1800, 2700
            // s and so on.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork("PrivacyUpgrade", ExistingPeriodicWorkPolicy.KEEP, new PeriodicWorkRequest.Builder(PrivacyUpgradeWork.class, 900L, TimeUnit.SECONDS).setInitialDelay(getInitDelaySec(context), TimeUnit.SECONDS).setBackoffCriteria(BackoffPolicy.LINEAR, 900L, TimeUnit.SECONDS).addTag("PrivacyUpgrade").build());
        }
    }
}
