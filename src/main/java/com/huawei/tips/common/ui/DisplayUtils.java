/*
 * Answers layout questions about the current device and window: rotation from the default display,
 * device class from DeviceUtils, fold state from HwFoldScreenManagerEx and split mode from the
 * activity splitter. Every method reads system state when called and stores nothing.
 */
package com.huawei.tips.common.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Surface;
import android.view.WindowManager;

import com.huawei.android.app.IHwActivitySplitterImplEx;
import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.tips.common.utils.DeviceType;
import com.huawei.tips.common.utils.DeviceUtils;
import com.huawei.tips.common.utils.ServiceUtils;

import java.util.Objects;

public class DisplayUtils {
    /**
     * Get the display rotation
     *
     * @param context        context
     *
     * @return display rotation
     */
    public static int getRotation(Context context) {
        // Falls back to ROTATION_0, and so to portrait, when no WindowManager service is
        // available.
        return ServiceUtils.getSystemService(context, WindowManager.class)
            .map(manager -> manager.getDefaultDisplay().getRotation())
            .orElse(Surface.ROTATION_0);
    }

    /**
     * Is foldable and expanded
     */
    public static boolean isFoldExpanded() {
        // Only foldable devices read the display mode; every other device returns false.
        return DeviceUtils.isFoldable()
            && HwFoldScreenManagerEx.getDisplayMode() == 1;
    }

    /**
     * Is tablet
     */
    public static boolean isTablet() {
        return Objects.equals(DeviceUtils.getDeviceType(), DeviceType.TABLET);
    }

    /**
     * Is phone
     *
     * @return true if phone
     */
    public static boolean isPhone() {
        return Objects.equals(DeviceUtils.getDeviceType(), DeviceType.PHONE);
    }

    /**
     * Is folding phone
     */
    public static boolean isPhoneFold() {
        return Objects.equals(DeviceUtils.getDeviceType(), DeviceType.PHONE_FOLD);
    }

    /**
     * Is mobile phones or folded
     */
    public static boolean isPhoneOrFolded() {
        // True for a plain phone, or for a foldable phone whose display mode is not 1; tablets and
        // other types return false.
        if (isPhone()) {
            return true;
        }
        return isPhoneFold() && !isFoldExpanded();
    }

    /**
     * 是否竖屏
     *
     * @param context 上下文对象
     * @return 是否竖屏
     */
    public static boolean isPortrait(final Context context) {
        if (context == null) {
            return false;
        }
        // Rotations of 90° and 270° return false.
        int rotation = getRotation(context);
        return rotation == Surface.ROTATION_0
            || rotation == Surface.ROTATION_180;
    }

    /**
     * 是否分屏状态
     *
     * @param context 上下文对象
     * @return 是否分屏状态
     */
    public static boolean isSplitMode(final Context context) {
        if (context == null) {
            return false;
        }
        // Only an Activity can be wrapped by the splitter; other contexts, such as the
        // application, return false.
        if (context instanceof Activity) {
            IHwActivitySplitterImplEx splitter = new IHwActivitySplitterImplEx((Activity) context, false);
            return splitter.isSplitMode();
        }
        return false;
    }
}
