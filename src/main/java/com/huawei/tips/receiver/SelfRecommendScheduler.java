/*
 * Runs the self-recommend path, which offers the privacy notice as a notification outside the
 * China area. scheduleSelfRecommend starts a daily unique SelfRecommendWork when
 * isSelfRecommendAllowed passes, and canSendSelfRecommend adds the show-count limit to that check.
 * sendSelfRecommendNotification posts the notice under id 6, counts the showing and, once the
 * count is exceeded, stores the new privacy version. The cancel methods remove the job by tag; one
 * of them also removes the posted notice under the same id.
 */
package com.huawei.tips.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.huawei.android.app.NotificationManagerEx;
import com.huawei.tips.R;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.privacy.PrivacyDialogCounter;
import com.huawei.tips.privacy.PrivacyVersionUtils;
import com.huawei.tips.common.utils.DeviceUtils;
import com.huawei.tips.common.utils.ServiceUtils;
import com.huawei.tips.common.utils.SystemUtils;
import com.huawei.tips.service.ResDownloadWork;
import com.huawei.tips.ui.PrivacyPolicyActivity;

import java.util.concurrent.TimeUnit;

public class SelfRecommendScheduler {
    public static void cancelSelfRecommend(Context context) {
        LogUtils.info("cancel self recommend");
        if (context == null) {
            LogUtils.warn("ctx null ");
            return;
        }
        // cancel the scheduled self recommend work
        WorkManager.getInstance(context).cancelAllWorkByTag("SelfRecommend");
    }

    public static void cancelSelfRecommendAndNotify(Context context) {
        LogUtils.info("cancel self recommend and close self notify");
        if (context == null) {
            LogUtils.warn("ctx null ");
            return;
        }
        cancelSelfRecommend(context);
        ServiceUtils.getNotificationManager(context).ifPresent(notificationManager -> {
            // Id 6 is the one sendSelfRecommendNotification posts under, so this removes that
            // notice only.
            notificationManager.cancel(6);
        });
    }

    public static void scheduleSelfRecommend(Context context) {
        if (context == null) {
            LogUtils.warn("ctx null ");
        } else if (isSelfRecommendAllowed(context)) {
            // KEEP means repeated calls leave the existing daily job and its timing in place
            // instead of restarting the one-day period.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork("SelfRecommend", ExistingPeriodicWorkPolicy.KEEP, new PeriodicWorkRequest.Builder(SelfRecommendWork.class, 1L, TimeUnit.DAYS).addTag("SelfRecommend").build());
        }
    }

    public static void sendSelfRecommendNotification(Context context) {
        LogUtils.info("send self recommend notification.");
        if (context == null) {
            LogUtils.warn("ctx null ");
            return;
        }
        // Re-creating an existing channel does not reset the importance the user chose.
        NotificationChannel notificationChannel = new NotificationChannel("privacy_tips", context.getString(R.string.privacy_notifications), NotificationManager.IMPORTANCE_MIN);
        ServiceUtils.getNotificationManager(context).ifPresent(notificationManager -> {
            notificationManager.createNotificationChannel(notificationChannel);
        });
        // Request code 0 with FLAG_UPDATE_CURRENT makes each send reuse the same pending intent
        // for PrivacyPolicyActivity rather than adding new ones.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, PrivacyPolicyActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(context, "privacy_tips").setContentTitle(context.getString(R.string.app_name)).setSmallIcon(R.drawable.privacy_icon).setContentIntent(contentIntent).setAutoCancel(true);
        builder.setStyle(new Notification.BigTextStyle().bigText(context.getString(R.string.privacy_summary)));
        NotificationManagerEx.setAppName(builder, context.getString(R.string.app_name));
        ServiceUtils.getNotificationManager(context).ifPresent(notificationManager -> {
            notificationManager.notify(6, builder.build());
        });
        LogUtils.info("notification is send successfully!");
        // The count rises on every send, whether or not a notification manager was available to
        // post it. Once the count passes the limit, the stored privacy version is updated.
        PrivacyDialogCounter.incrementShowCount(context);
        if (PrivacyDialogCounter.hasExceededShowCount(context)) {
            PrivacyVersionUtils.updatePrivacyVersion(context);
        }
    }

    public static boolean canSendSelfRecommend(Context context) {
        if (context == null) {
            LogUtils.warn("ctx null ");
            return false;
        } else if (!isSelfRecommendAllowed(context)) {
            return false;
        } else {
            if (!PrivacyDialogCounter.hasExceededShowCount(context)) {
                return true;
            }
            LogUtils.warn("more than 3 times");
            return false;
        }
    }

    public static boolean isSelfRecommendAllowed(Context context) {
        if (context == null) {
            LogUtils.warn("ctx null ");
            return false;
        } else if (DeviceUtils.isDeviceNotProvisioned(context)) {
            LogUtils.warn("oobe phase");
            return false;
        } else if (SystemUtils.isChinaArea()) {
            LogUtils.warn("china area");
            return false;
        } else if (!DeviceUtils.isEmuiSdkAtLeast18()) {
            LogUtils.warn("emui not supported");
            return false;
        } else if (!DeviceUtils.isRecsysInstalled(context)) {
            LogUtils.warn("hi ds not exist");
            return false;
        } else if (!PrivacyVersionUtils.isPrivacyVersionChanged(context)) {
            LogUtils.warn("privacy version not changed");
            return false;
        } else {
            LogUtils.warn("privacy version changed");
            // A passing check is not read-only: it clears the privacy-update-pending flag and
            // cancels ResDownloadWork. Every successful call, including those from
            // scheduleSelfRecommend and canSendSelfRecommend, therefore has these effects.
            SystemUtils.setPrivacyUpdatePending(context, false);
            ResDownloadWork.cancelWork(context);
            return true;
        }
    }
}
