package com.huawei.tips.common.utils;

import android.content.Context;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.os.UserManager;
import android.provider.Settings;

import com.huawei.tips.base.BaseApp;
import com.huawei.tips.base.cache.SharedPrefs;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.base.util.TextUtils2;

import java.io.File;

/**
 * 系统设置、系统属性与隐私开关的读写工具类
 */
public final class SystemUtils {
    /**
     * The tips switch in Settings.Secure, 1 for on. The privacy agreement of the old version and
     * smart learning of the new version are this one switch, so other apps read one value.
     */
    private static final String KEY_TIPS_SWITCH = "tips_privacy_switch";

    /**
     * Written by the smart learning settings, 1 once the user authorized smart learning.
     */
    private static final String KEY_SMART_LEARN_AUTHORIZED = "smart_learning_authorized";

    private static final String KEY_NOTCH_ENABLED = "display_notch_enabled";

    private static final String CHINA_AREA_CODE = "156";

    private SystemUtils() {
    }

    /**
     * 读取系统属性
     *
     * @param key 属性名
     * @param defValue 属性不存在时的默认值
     * @return 属性值
     */
    public static String getSystemProperty(String key, String defValue) {
        return SystemProperties.get(key, defValue);
    }

    private static boolean isSecureSettingOn(Context context, String key) {
        if (context == null) {
            LogUtils.warn("context is null");
            return false;
        }
        return Settings.Secure.getInt(context.getContentResolver(), key, 0) == 1;
    }

    private static void putSecureSetting(Context context, String key, boolean isOn) {
        if (context == null) {
            LogUtils.warn("context is null");
            return;
        }
        try {
            Settings.Secure.putInt(context.getContentResolver(), key, isOn ? 1 : 0);
        } catch (SecurityException se) {
            LogUtils.logThrowable(se);
        }
    }

    public static boolean isPrivacyAgreed(Context context) {
        return isSecureSettingOn(context, KEY_TIPS_SWITCH);
    }

    public static void setPrivacyAgreed(Context context, boolean isAgreed) {
        LogUtils.info("setPrivacyAgreed: " + isAgreed);
        putSecureSetting(context, KEY_TIPS_SWITCH, isAgreed);
    }

    public static void setSmartLearnEnabled(Context context, boolean isEnabled) {
        setPrivacyAgreed(context, isEnabled);
    }

    public static boolean isSmartLearnAuthorized(Context context) {
        return isSecureSettingOn(context, KEY_SMART_LEARN_AUTHORIZED);
    }

    /**
     * The agreement of the old version counts as accepted while the tips switch is on.
     */
    public static boolean isAgreementAccepted(Context context) {
        return isPrivacyAgreed(context);
    }

    /**
     * The checkbox the privacy upgrade asks for is the smart learning authorization that the policy
     * screen leads to; the upgrade dialog stores it as the tips switch.
     */
    public static boolean isCheckboxChecked(Context context) {
        return isSmartLearnAuthorized(context);
    }

    public static void setCheckboxChecked(Context context, boolean isChecked) {
        setPrivacyAgreed(context, isChecked);
    }

    public static boolean isTipsOpen(Context context) {
        return isPrivacyAgreed(context);
    }

    public static boolean isHiAiOpen(Context context) {
        return isSmartLearnAuthorized(context);
    }

    public static void setPrivacyUpdatePending(Context context, boolean isPending) {
        SharedPrefs.getInstance(context, "shared_pref_file_name")
            .ifPresent(prefs -> prefs.putBoolean("shared_pref_privacy_update_pending", isPending));
    }

    /**
     * Deletes the privacy operation log of the current region; the next record starts a new one.
     */
    public static void clearPrivacyRecord(Context context) {
        if (context == null) {
            LogUtils.warn("context is null");
            return;
        }
        File file = new File(context.getFilesDir(), isChinaRegion() ? "privacy_operation_cn" : "privacy_operation_en");
        try {
            LogUtils.info("privacy record deleted: " + file.delete());
        } catch (SecurityException se) {
            LogUtils.logThrowable(se);
        }
    }

    /** Numeric code of the area the product is built for, e.g. "156" for China. */
    public static String getPrimaryAreaKey() {
        return getSystemProperty("ro.product.area_code", TextUtils2.empty());
    }

    /** Numeric code of the area chosen on the device, used when the product area is not set. */
    public static String getFallbackAreaKey() {
        return getSystemProperty("persist.sys.area_code", TextUtils2.empty());
    }

    public static boolean isChinaRegion() {
        return CHINA_AREA_CODE.equals(getPrimaryAreaKey());
    }

    /**
     * The product area decides; the device's area counts only when no product area is set.
     */
    public static boolean isChinaArea() {
        String area = getPrimaryAreaKey();
        if (TextUtils2.isEmpty(area)) {
            area = getFallbackAreaKey();
        }
        return CHINA_AREA_CODE.equals(area);
    }

    public static boolean isPowerSaveMode() {
        return ServiceUtils.getSystemService(BaseApp.getApplication(), PowerManager.class)
            .map(PowerManager::isPowerSaveMode).orElse(false);
    }

    public static boolean isSetupComplete(Context context) {
        return isSecureSettingOn(context, "user_setup_complete");
    }

    public static boolean isDeviceProvisioned(Context context) {
        if (context == null) {
            LogUtils.warn("context is null");
            return false;
        }
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0) == 1;
    }

    /**
     * The notch setting of the display, on when the app should keep clear of the notch.
     */
    public static boolean isNotchEnabled() {
        return isSecureSettingOn(BaseApp.getApplication(), KEY_NOTCH_ENABLED);
    }

    /**
     * New from the EMUI SDK level that brings the new tips package.
     */
    public static boolean isNewVersion() {
        return DeviceUtils.isEmuiSdkAtLeast25();
    }

    public static boolean isLegacyTipsPreferred() {
        return SystemProperties.getBoolean("ro.config.prefer_legacy_tips", false);
    }

    public static boolean isHideRom() {
        return SystemProperties.getBoolean("ro.build.hide", false);
    }

    /**
     * Supported unless the device says otherwise; the switch file decides then.
     */
    public static boolean isSmartScreenshotSupported() {
        return SystemProperties.getBoolean("ro.config.smart_screenshot_support", true);
    }

    /**
     * A guest is the only user type that is not normal.
     */
    public static boolean isUserTypeNormal(Context context) {
        return ServiceUtils.getSystemService(context, UserManager.class)
            .map(userManager -> !userManager.isGuestUser()).orElse(false);
    }

    /**
     * Tips runs for the owner while the tips switch is on.
     */
    public static boolean isPrivacyAgreedAndOwner(Context context) {
        return isPrivacyAgreed(context) && DeviceUtils.isCurrentUserOwner();
    }

    /**
     * e.g. "tablet", "tv", "watch", or "default" for a phone
     */
    public static String getDeviceTypeName() {
        return getSystemProperty("ro.build.characteristics", "default");
    }
}
