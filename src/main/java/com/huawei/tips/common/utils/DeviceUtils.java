/*
 * Static device queries for form factor, font scale, power, memory, locale, setup state and
 * product configuration, mostly wrapping platform calls in null checks and exception handlers that
 * return a default. Fold support is probed once when the class loads and cached in foldable, which
 * getDeviceType and isFoldable read. All font-size checks go through getFontScale and its
 * whole-percent form. Product configuration is loaded lazily, once, through ConfigHolder.
 * canShowTips chains shouldSkipSetup and several other checks.
 */
package com.huawei.tips.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.view.Window;

import base.ui.display.window.insets.SafeInsetsHelper;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.android.os.BuildEx;
import com.huawei.android.view.WindowManagerEx;
import com.huawei.cust.HwCfgFilePolicy;
import com.huawei.tips.config.TipsDefConfig;
import com.huawei.tips.locale.LocaleMapper;
import com.huawei.tips.privacy.PrivacyVersionUtils;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.base.util.TextUtils2;

import java.io.File;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

/**
 * 设备
 */
public class DeviceUtils {
    /**
     * Set only by the static initializer; it stays false when the fold manager class is absent or
     * the isFoldable call throws.
     */
    private static boolean foldable = false;

    static {
        try {
            // Loading the class first means a device without it lands in the
            // ClassNotFoundException branch, not in a failure at the isFoldable call.
            Class.forName("com.huawei.android.fsm.HwFoldScreenManagerEx");
            foldable = HwFoldScreenManagerEx.isFoldable();
        } catch (final ClassNotFoundException e) {
            LogUtils.error("fold screen class not found");
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
    }

    public static DeviceType getDeviceType() {
        final String deviceType = SystemUtils.getDeviceTypeName();
        // Matches the lower-cased system device type name. Any other value counts as a phone,
        // split by the cached fold flag: "Tablet" gives TABLET, and an unrecognised name on a
        // foldable device gives PHONE_FOLD.
        switch (TextUtils2.toLowerCase(deviceType)) {
            case "tv":
                return DeviceType.TV;
            case "watch":
                return DeviceType.WATCH;
            case "tablet":
                return DeviceType.TABLET;
            default:
                LogUtils.info("default as Phone:" + deviceType);
                return foldable ? DeviceType.PHONE_FOLD : DeviceType.PHONE;
        }
    }

    /**
     * 安全区 不为null
     */
    public static Rect getSafeInsets() {
        // A null from the helper is replaced by new Rect(), whose edges are all zero, so callers
        // can read the fields directly.
        Rect insets = SafeInsetsHelper.getSafeInsets();
        if (insets == null) {
            LogUtils.warn("safe insets null,create Rect");
            insets = new Rect();
        }
        return insets;
    }

    private static float getFontScale(Context context) {
        // Any link in the chain may be null; a break anywhere falls back to a scale of 1.0, which
        // is 100 percent.
        return Optional.ofNullable(context).map(Context::getResources).map(Resources::getConfiguration)
            .map(c -> c.fontScale).orElse(1F);
    }

    /**
     * 设备字号百分比
     *
     * @param context 上下文
     */
    public static int getFontScalePercent(Context context) {
        // The cast truncates toward zero, so a scale of 1.255 gives 125; the exact checks below
        // only match scales that land on a whole percentage.
        return (int) (getFontScale(context) * 100);
    }

    public static String getManufacture(Context context) {
        // Resolved by name through getStringResource, so an empty string means the name was found
        // in neither resource package.
        return getStringResource(context, "manufactureCust");
    }

    public static String getManufactureFull(Context context) {
        return getStringResource(context, "manufactureFullCust");
    }

    public static String getBrandCustServiceTel() {
        // Reads a system property and returns the empty string when it is unset.
        return SystemUtils.getSystemProperty("hw_sc.product.brandCustSvcTel", TextUtils2.empty());
    }

    public static boolean isFoldable() {
        return foldable;
    }

    /**
     * 设置字号较大，大于等于1.75
     *
     * @param context 上下文
     * @return 是否较大
     */
    public static boolean isLargeFont(Context context) {
        // Compares the truncated percentage: a scale of 2.0 gives 200 and counts as large, while
        // 1.5 gives 150 and does not.
        return getFontScalePercent(context) >= 175;
    }

    public static boolean isFontScale175(Context context) {
        return getFontScalePercent(context) == 175;
    }

    public static boolean isFontScale200(Context context) {
        return getFontScalePercent(context) == 200;
    }

    public static boolean isFontScale320(Context context) {
        return getFontScalePercent(context) == 320;
    }

    public static boolean shouldSkipSetup(Context context) {
        // Provisioning is checked first, then whether the setup wizard is enabled; either
        // condition alone is enough to skip.
        if (isDeviceNotProvisioned(context)) {
            LogUtils.warn("isDeviceProvisioned is false!");
            return true;
        } else if (PackageUtils.isSetupWizardEnabled(context)) {
            LogUtils.warn("isSetupWizardEnabled!");
            return true;
        }
        return false;
    }

    public static boolean isDeviceNotProvisioned(Context context) {
        return !SystemUtils.isDeviceProvisioned(context);
    }

    public static boolean isScreenOn(Context context) {
        LogUtils.info("isScreenOn");
        // Without a PowerManager the screen is reported as off.
        return ServiceUtils.getSystemService(context, PowerManager.class).map(
                PowerManager::isInteractive).orElse(false);
    }

    public static void setWindowSideMode(Window window) {
        if (window == null) {
            LogUtils.warn("setRingShowMode error: window is null");
            return;
        }

        android.view.WindowManager.LayoutParams layoutParams = window.getAttributes();
        WindowManagerEx.LayoutParamsEx layoutParamsEx = new WindowManagerEx.LayoutParamsEx(layoutParams);
        layoutParamsEx.setDisplaySideMode(1);
    }

    /**
     * 获取cfg文件对象
     *
     * @param cfgFileName 文件名称
     * @return Optional<File>
     */
    public static Optional<File> getCfgFile(String cfgFileName) {
        if (cfgFileName == null) {
            LogUtils.warn("getCfgFile parameter error!");
            return Optional.empty();
        }
        try {
            // The file is returned only if the policy finds it and it exists on disk. A
            // NoClassDefFoundError for the policy class is caught and logged like any other
            // failure, giving an empty Optional.
            File file = HwCfgFilePolicy.getCfgFile(cfgFileName, 0);
            if (Objects.nonNull(file) && file.exists()) {
                LogUtils.info("read tips product config file successfully!");
                return Optional.ofNullable(file);
            }
        } catch (NoClassDefFoundError nfdErr) {
            LogUtils.error("NoClassDefFoundError");
        } catch (Exception ex) {
            LogUtils.logThrowable(ex);
        }
        return Optional.empty();
    }

    /**
     * 获取emui版本
     *
     * @return emui版本
     */
    public static String getEmuiVersion() {
        // Both product values come from the configuration that ConfigHolder loads once, on first
        // use.
        return getConfig().getEmuiVersion();
    }

    /**
     * 获取tips产品信息
     *
     * @return tips产品信息
     */
    public static String getTipsProduct() {
        return getConfig().getTipsProduct();
    }

    /**
     * 获取产品版本号
     *
     * @return 产品版本号
     */
    public static int getVersionCode() {
        // A fixed value compiled into the class, not read from the package manager.
        return 110101390;
    }

    /**
     * 获取产品版本名
     *
     * @return 产品版本名
     */
    public static String getVersionName() {
        return "11.1.1.390";
    }

    public static String getStringResource(Context context, String resourceName) {
        if (Objects.isNull(context) || TextUtils2.isEmpty(resourceName)) {
            LogUtils.warn("params error!");
            return TextUtils2.empty();
        }
        Resources resources = context.getResources();
        if (Objects.isNull(resources)) {
            LogUtils.warn("resources error!");
            return TextUtils2.empty();
        }
        // Looks in the androidhwext package first, then in android. If neither defines the name,
        // id stays 0, getString throws NotFoundException, and that is caught so the empty string
        // is returned.
        int id = resources.getIdentifier(resourceName, "string", "androidhwext");
        if (id == 0) {
            id = resources.getIdentifier(resourceName, "string", "android");
        }
        try {
            return resources.getString(id);
        } catch (Resources.NotFoundException nfe) {
            LogUtils.logThrowable(nfe);
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
        return TextUtils2.empty();
    }

    public static Locale getLocale() {
        Locale locale;
        // On API 24 and later the first entry of the locale list is the primary locale; older
        // releases have only the single locale field. Both read the system resources, so an
        // app-level locale change is not reflected here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            locale = Resources.getSystem().getConfiguration().locale;
        }
        return locale;
    }

    private static TipsDefConfig getConfig() {
        return ConfigHolder.getInstance();
    }

    /**
     * 判断com.huawei.recsys是否已安装
     *
     * @param context context
     * @return result
     */
    public static boolean isRecsysInstalled(Context context) {
        return PackageUtils.isPackageInstalled(context, "com.huawei.recsys");
    }

    public static boolean canShowTips(Context context, boolean needCheckLanguage) {
        // Checks run in order: a non-null context, no fullscreen window on top, setup finished,
        // and the language check only when needCheckLanguage is set. The first check that fails
        // returns false.
        if (Objects.isNull(context)) {
            return false;
        }
        // 全屏状态不显示tips
        if (com.huawei.android.app.WindowManagerEx.isTopFullscreen()) {
            return false;
        }
        if (DeviceUtils.shouldSkipSetup(context)) {
            return false;
        }
        return !needCheckLanguage || LocaleMapper.getInstance().isLanguageSupported();
    }

    public static boolean isEmuiSdkAtLeast21() {
        // These compare the level in BuildEx.VERSION.EMUI_SDK_INT against fixed minimums.
        return BuildEx.VERSION.EMUI_SDK_INT >= 21;
    }

    public static boolean isEmuiSdkAtLeast25() {
        return BuildEx.VERSION.EMUI_SDK_INT >= 25;
    }

    public static boolean isEmuiSdkAtLeast18() {
        return BuildEx.VERSION.EMUI_SDK_INT >= 18;
    }

    public static boolean isBatteryLow(Context context) {
        return ServiceUtils.getSystemService(context, BatteryManager.class)
                .map(batteryManager -> {
                    // Capacity is the remaining charge in percent, so 20 counts as low and 21 does
                    // not. A missing BatteryManager also reports low.
                    int capacity = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                    if (capacity <= 20) {
                        return true;
                    }
                    return false;
                }).orElse(true);
    }

    public static boolean isMemoryLow(Context context) {
        return ServiceUtils.getActivityManager(context)
                .map(activityManager -> {
                    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                    // getMemoryInfo fills in the passed object, and lowMemory reflects the
                    // system's own low-memory flag. A missing ActivityManager is treated as low
                    // memory.
                    activityManager.getMemoryInfo(memoryInfo);
                    return memoryInfo.lowMemory;
                }).orElse(true);
    }

    public static boolean isTipsPackageActive(Context context) {
        // True only when an installed tips package is found, its notifications are enabled and the
        // user is of normal type; if no package is found the result is false.
        return PackageUtils.findInstalledTipsPackage(context)
                .map(tipsPkgName -> {
                    return PackageUtils.isNotificationEnabled(context, tipsPkgName) && SystemUtils.isUserTypeNormal(context);
                }).orElse(false);
    }

    /**
     * 判断当前用户是否是owner
     *
     * @return true-是，否则不是
     */
    public static boolean isCurrentUserOwner() {
        try {
            final int currentUserId = ActivityManagerEx.getCurrentUser();
            LogUtils.info("current type:" + currentUserId);
            // User id 0 counts as the owner; any exception while reading the current user returns
            // false.
            return currentUserId == 0;
        } catch (SecurityException se) {
            LogUtils.logThrowable(se);
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
        return false;
    }

    public static boolean canRunTips(Context context) {
        // Both conditions are required: the privacy and owner check, and an unchanged privacy
        // version.
        if (SystemUtils.isPrivacyAgreedAndOwner(context) && !PrivacyVersionUtils.isPrivacyVersionChanged(context)) {
            return true;
        }
        return false;
    }

    public static Optional<Context> createLocalizedContext(Context context, Locale newLocale) {
        if ((context == null) || (newLocale == null)) {
            return Optional.empty();
        }

        Configuration srcConfiguration = context.getResources().getConfiguration();
        // The copy is changed, not the source configuration, so the passed context keeps its
        // locale.
        Configuration desConfiguration = new Configuration(srcConfiguration);
        desConfiguration.setLocale(newLocale);

        return Optional.ofNullable(context.createConfigurationContext(desConfiguration));
    }

    public static String getPackageName() {
        return "com.huawei.tips";
    }

    private static class ConfigHolder {
        /**
         * TipsDefConfig.load runs when ConfigHolder is first initialised, on the first getInstance
         * call. JVM class initialisation makes this happen once, even across threads.
         */
        private static final TipsDefConfig CONFIG_INSTANCE = TipsDefConfig.load();

        static TipsDefConfig getInstance() {
            return CONFIG_INSTANCE;
        }
    }
}
