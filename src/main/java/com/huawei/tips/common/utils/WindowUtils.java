/*
 * Toggles flags on a given Window. enableWindowFlag and disableWindowFlag set and clear
 * FLAG_NOT_FOCUSABLE, setFullscreenMode adds or clears FLAG_FULLSCREEN, and
 * setNavigationBarVisible rewrites the decor view's system UI bits through applySystemUiFlags.
 * Each method logs and returns when the window is null.
 */
package com.huawei.tips.common.utils;

import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.huawei.tips.base.util.LogUtils;

/**
 * 窗口帮助类
 */
public class WindowUtils {
    /**
     * 设置窗口不可获取焦点
     *
     * @param window 窗口
     */
    public static void enableWindowFlag(Window window) {
        if (window == null) {
            LogUtils.warn("window null!");
            return;
        }

        // Passing the flag as both value and mask changes that bit only.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * 清除窗口不可获取焦点标志
     *
     * @param window 窗口
     */
    public static void disableWindowFlag(Window window) {
        if (window == null) {
            LogUtils.warn("window null!");
            return;
        }

        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * 设置导航栏显示/隐藏（沉浸模式）
     *
     * @param window  窗口
     * @param visible true-显示导航栏 false-隐藏导航栏
     */
    public static void setNavigationBarVisible(Window window, boolean visible) {
        if (window == null) {
            LogUtils.warn("get window null!");
            return;
        }

        View decorView = window.getDecorView();

        // Starting from the current bits keeps every flag except the two that applySystemUiFlags
        // changes.
        int systemUiVisibility = decorView.getSystemUiVisibility();
        int newSystemUiVisibility = applySystemUiFlags(systemUiVisibility, visible);
        decorView.setSystemUiVisibility(newSystemUiVisibility);
    }

    /**
     * 设置状态栏可见/不可见模式
     *
     * @param window  window
     * @param visible true-可见，否则不可见
     */
    public static void setFullscreenMode(Window window, boolean visible) {
        if (window == null) {
            LogUtils.warn("get window null!");
            return;
        }

        LogUtils.info("update visible:" + visible);
        if (visible) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // When isEmuiSdkAtLeast21 is false, the window is also set to draw the system bar
            // backgrounds, and the status bar color is made transparent.
            if (!DeviceUtils.isEmuiSdkAtLeast21()) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * For example, visible=false adds HIDE_NAVIGATION and IMMERSIVE, so the navigation bar stays
     * hidden until the user swipes it in. visible=true clears both bits and leaves all others as
     * they were.
     */
    private static int applySystemUiFlags(int systemUiVisibility, boolean visible) {
        int newSystemUiVisibility;

        if (visible) {
            newSystemUiVisibility = systemUiVisibility & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    & ~View.SYSTEM_UI_FLAG_IMMERSIVE;
        } else {
            // 设置隐藏的标志位
            newSystemUiVisibility = systemUiVisibility | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
        }
        return newSystemUiVisibility;
    }
}
