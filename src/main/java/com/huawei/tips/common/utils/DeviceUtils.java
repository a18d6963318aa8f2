package com.huawei.tips.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.PowerManager;
import android.view.Window;

import base.ui.display.window.insets.SafeInsetsHelper;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.android.view.WindowManagerEx;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.base.util.TextUtils2;

import java.util.Optional;

/**
 * 设备
 */
public class DeviceUtils {
    private static boolean foldable = false;

    static {
        // Probing by name first turns a missing class into a caught ClassNotFoundException. A
        // direct reference would throw an Error, which the catch blocks below do not handle. On
        // either failure, foldable stays false.
        try {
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
        // Matching is case-insensitive, and every unlisted name falls through to a phone type.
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
        // Never returns null; callers get an empty Rect when the helper has none.
        Rect insets = SafeInsetsHelper.getSafeInsets();
        if (insets == null) {
            LogUtils.warn("safe insets null,create Rect");
            insets = new Rect();
        }
        return insets;
    }

    private static float getFontScale(Context context) {
        // A null context, resources or configuration counts as the default scale of 1.0.
        return Optional.ofNullable(context).map(Context::getResources).map(Resources::getConfiguration)
            .map(c -> c.fontScale).orElse(1F);
    }

    /**
     * 设备字号百分比
     *
     * @param context 上下文
     */
    public static int getFontScalePercent(Context context) {
        // The cast truncates: 1.75 gives 175 and 1.304 gives 130.
        return (int) (getFontScale(context) * 100);
    }

    public static String getManufacture(Context context) {
        return DeviceUtils2.getStringResource(context, "manufactureCust");
    }

    public static String getManufactureFull(Context context) {
        return DeviceUtils2.getStringResource(context, "manufactureFullCust");
    }

    public static String getBrandCustServiceTel() {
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
        // Any scale from 1.75 up counts as large, for example 2.0 (200) or 3.2 (320).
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
        // Either condition alone skips setup; provisioning is checked first.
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
        // Reports false when the PowerManager cannot be obtained.
        return ServiceUtils.getSystemService(context, PowerManager.class).map(
                PowerManager::isInteractive).orElse(false);
    }

    public static void setWindowSideMode(Window window) {
        // A null window is logged and left unchanged.
        if (window == null) {
            LogUtils.warn("setRingShowMode error: window is null");
            return;
        }

        android.view.WindowManager.LayoutParams wl = window.getAttributes();
        WindowManagerEx.LayoutParamsEx lpex = new WindowManagerEx.LayoutParamsEx(wl);
        lpex.setDisplaySideMode(1);
    }
}
