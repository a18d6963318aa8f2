/*
 * Gates and launches smart-screen suggestions that arrive as a recommendation string.
 * showSmartScreen routes "tips_smart_screenshot_support" to the delayed knock dialog and every
 * other value to a SmartScreenDialog activity, whose dialog type comes from parseDialogType.
 * canShowSmartScreenDialog is the separate check callers run first; it combines setup state, the
 * privacy version, a 24-hour timestamp stored in "time_file", a per-value config switch,
 * power-save mode and an installed tips package or valid restore path. setStartTime writes that
 * timestamp.
 */
package com.huawei.tips.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.huawei.tips.base.cache.SharedPrefs;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.base.util.TextUtils2;
import com.huawei.tips.config.SuggestConfig;
import com.huawei.tips.intent.IntentJumper;
import com.huawei.tips.privacy.PrivacyVersionUtils;
import com.huawei.tips.common.utils.DeviceUtils;
import com.huawei.tips.common.utils.FileUtils;
import com.huawei.tips.common.utils.PackageUtils;
import com.huawei.tips.common.utils.SystemUtils;
import com.huawei.tips.ui.SmartScreenDialog;

public class SmartScreenHelper {
    private static boolean isConfigSupported(String switchName) {
        // Switch names missing from the config map count as off.
        return SuggestConfig.getInstance().getSwitches().getOrDefault(switchName, false).booleanValue();
    }

    /**
     * Maps the three known values to dialog types 2, 3 and 4. Anything else, including null, gives
     * -1, which showSmartScreenDialog treats as invalid.
     */
    private static int parseDialogType(String recParam) {
        LogUtils.info("extra = " + recParam);
        if ("WordBangChatApp".equals(recParam)) {
            return 2;
        }
        if ("ReadRemind".equals(recParam)) {
            return 3;
        }
        if ("WordBangClipBoard".equals(recParam)) {
            return 4;
        }
        LogUtils.info("extra is not valid, extra = " + recParam);
        return -1;
    }

    /**
     * Returns -1 when the context is null or the preferences cannot be opened, which
     * isFirstMsgInDay treats the same as an expired timestamp.
     */
    private static long getStartTime(Context context) {
        if (context == null) {
            LogUtils.warn("in getStartTime: context is null");
            return -1;
        }
        return SharedPrefs.getInstance(context, "time_file").map(sharedPrefs -> {
            return Long.valueOf(sharedPrefs.getLong("msg_time"));
        }).orElse(-1L).longValue();
    }

    private static boolean isFirstMsgInDay(Context context) {
        long startTime = getStartTime(context);
        long currentTimeMillis = System.currentTimeMillis();
        // Returns true only when a stored time exists and lies within one day of now in either
        // direction. Example: stored 10:00 and now 09:00 next day gives 23 h and true; now 11:00
        // next day gives 25 h and false.
        if (startTime == -1 || Math.abs(currentTimeMillis - startTime) > DateUtils.DAY_IN_MILLIS) {
            LogUtils.warn("Receive msg more than one in 24 hours!");
            return false;
        }
        LogUtils.info("Receive the first msg in 24 hours!");
        return true;
    }

    public static void setStartTime(Context context, long time) {
        if (context == null) {
            LogUtils.warn("in setStartTime: context is null");
        } else {
            SharedPrefs.getInstance(context, "time_file").ifPresent(sharedPrefs -> {
                sharedPrefs.enableApply();
                sharedPrefs.putLong("msg_time", time);
            });
        }
    }

    /**
     * Returns true only if the config switch for recParam is on, power save is off, and a tips
     * package is installed or the restore path is valid.
     */
    public static boolean canShowSmartScreenDialog(Context context, String recParam) {
        boolean preinstalled = false;
        if (context == null || TextUtils2.isEmpty(recParam)) {
            LogUtils.warn("value empty");
            return false;
        }
        if (!SystemUtils.isSetupComplete(context)) {
            LogUtils.warn("value empty");
            return false;
        }
        // A changed privacy version blocks the dialog, and so does a stored time within the last
        // 24 hours. With no stored time, or one older than a day, the checks continue.
        if (PrivacyVersionUtils.isPrivacyVersionChanged(context) || isFirstMsgInDay(context)) {
            return false;
        }
        if (!isConfigSupported(recParam)) {
            LogUtils.warn("config not support");
            return false;
        } else if (SystemUtils.isPowerSaveMode()) {
            LogUtils.warn("power save");
            return false;
        } else {
            if (PackageUtils.findInstalledTipsPackage(context).isPresent() || FileUtils.isDirPathValid(PackageUtils.getRestorePath())) {
                preinstalled = true;
            }
            if (!preinstalled) {
                LogUtils.error("hwtips not preinstalled");
            }
            return preinstalled;
        }
    }

    public static void showSmartScreen(Context context, String recParam) {
        if (context == null || TextUtils2.isEmpty(recParam)) {
            LogUtils.warn("Parameter error!");
        } else if ("tips_smart_screenshot_support".equals(recParam)) {
            // This value never opens a dialog here; it only queues the knock dialog job with its
            // 15-second delay.
            KnockDialogScheduler.scheduleKnockDlg(context);
        } else {
            showSmartScreenDialog(context, recParam);
        }
    }

    private static void showSmartScreenDialog(Context context, String recParam) {
        if (context == null) {
            LogUtils.warn("showSmartScreenDialog: context is null.");
        } else if (!DeviceUtils.canShowTips(context, true)) {
            LogUtils.warn("dialog not allowed");
        } else {
            int dialogType = parseDialogType(recParam);
            if (dialogType == -1) {
                LogUtils.warn("dialog type invalid");
                return;
            }
            // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TASK
            // makes the dialog start in a fresh task in place of any earlier one.
            Intent intent = new Intent(context, SmartScreenDialog.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("type_dialog", dialogType);
            IntentJumper.IntentJumperBuilder builder = IntentJumper.builder();
            builder.setContext(context);
            builder.setIntent(intent);
            builder.build().startActivity();
        }
    }
}
