/*
 * Keeps two persistent counters for the privacy dialog, how often it was shown and how often
 * showing was retried, in one shared-preferences file under separate keys. Callers increment a
 * counter per event, ask whether it has passed its limit, and reset it; each increment is a read
 * followed by a separate write. A null context reads as zero, skips writes and counts as over the
 * limit.
 */
package com.huawei.tips.privacy;

import android.content.Context;

import com.huawei.tips.base.cache.SharedPrefs;

import java.util.Objects;

public class PrivacyDialogCounter {
    /**
     * 获取协议弹窗区域展示的弹窗次数.
     *
     * @param context context
     * @return  展示第几次弹窗
     */
    public static int getPrivacyDialogShowCount(final Context context) {
        if (context == null) {
            // Missing preferences also read as 0.
            return 0;
        }
        return SharedPrefs.getInstance(context, "shared_pref_file_name")
                .map(prefs -> prefs.getInt("shared_pref_privacy_dialog_show_count", 0)).orElse(0);
    }

    /**
     * No null check here; every caller checks the context first.
     */
    private static int getPrivacyDialogRetryCount(final Context context) {
        return SharedPrefs.getInstance(context, "shared_pref_file_name")
                .map(prefs -> prefs.getInt("shared_pref_privacy_dialog_show_retry_count", 0)).orElse(0);
    }

    /**
     * 记作一次弹窗展示.
     *
     * @param context context
     */
    public static void incrementShowCount(final Context context) {
        if (context == null) {
            return;
        }
        int showCount = getPrivacyDialogShowCount(context);
        // Pre-increment stores the read value plus one, e.g. a stored 2 becomes 3.
        saveShowCount(context, ++showCount);
    }

    /**
     * 记作一次弹窗展示重试.
     *
     * @param context context
     */
    public static void incrementRetryCount(final Context context) {
        if (context == null) {
            return;
        }
        int retryCount = getPrivacyDialogRetryCount(context);
        saveRetryCount(context, ++retryCount);
    }

    /**
     * 判断弹窗展示次数是否超限.
     *
     * @param context context
     *
     * @return 是否已经超出最大展示次数
     */
    public static boolean hasExceededShowCount(final Context context) {
        if (Objects.isNull(context)) {
            // Without a context the dialog is treated as over its limit.
            return true;
        }
        int showCount = getPrivacyDialogShowCount(context);
        // Counts 0 to 2 are within the limit; from the third recorded show (count 3) on it is
        // exceeded.
        return showCount > 2;
    }

    /**
     * 判断弹窗展示重试次数是否超限.
     *
     * @param context context
     *
     * @return 是否已经超出最大重试次数
     */
    public static boolean hasExceededRetryCount(final Context context) {
        if (Objects.isNull(context)) {
            return true;
        }
        int retryCount = getPrivacyDialogRetryCount(context);
        // Same limit as the show counter: exceeded from the third recorded retry on.
        return retryCount > 2;
    }

    /**
     * 重置弹出次数.
     */
    public static void resetShowCount(final Context context) {
        if (context == null) {
            return;
        }
        // Resetting stores 0 rather than removing the key; reads give 0 either way.
        saveShowCount(context, 0);
    }

    /**
     * 重置弹出重试次数.
     */
    public static void resetRetryCount(final Context context) {
        if (context == null) {
            return;
        }
        saveRetryCount(context, 0);
    }

    private static void saveShowCount(final Context context, final int count) {
        SharedPrefs.getInstance(context, "shared_pref_file_name")
            .ifPresent(prefs -> {
                prefs.enableApply();
                prefs.putInt("shared_pref_privacy_dialog_show_count", count);
            });
    }

    private static void saveRetryCount(final Context context, final int count) {
        SharedPrefs.getInstance(context, "shared_pref_file_name")
            .ifPresent(prefs -> {
                prefs.enableApply();
                prefs.putInt("shared_pref_privacy_dialog_show_retry_count", count);
            });
    }
}
