/*
 * Base activity that wraps the launch intent into safeIntent and safeExtras in onCreate, sends the
 * toolbar home button to onBackPressed, and reapplies the status bar mode on every onResume. It
 * also has helpers for toolbar setup, notch padding and view width. Layout events follow one path:
 * a view registered with addLayoutListener calls onLayoutChange, which turns bounds into sizes for
 * onViewBoundsChanged. When the size has changed, that method builds SafeInsets through
 * ViewCreator and hands them to the onInsetLeftChanged and onInsetTopChanged hooks, which
 * subclasses override.
 */
package com.huawei.tips.base.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.huawei.secure.android.common.intent.SafeBundle;
import com.huawei.secure.android.common.intent.SafeIntent;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.common.ui.ViewCreator;
import com.huawei.tips.common.ui.DisplayUtils;
import com.huawei.tips.common.ui.LayoutUtils;
import com.huawei.tips.common.utils.DeviceUtils;
import com.huawei.tips.common.utils.SystemUtils;
import com.huawei.tips.common.utils.WindowUtils;

import huawei.android.widget.HwToolbar;

import lib.display.window.inset.model.SafeInsets;

import java.util.Objects;
import java.util.Optional;

/**
 * 基本activity 进行加固处理
 *
 */
public abstract class BaseActivity extends FragmentActivity {
    /**
     * Built in onCreate from safeIntent, so subclasses can read it only after super.onCreate has
     * run.
     */
    protected SafeBundle safeExtras;

    /**
     * 在函数 BaseActivity.onCreate中进行初始化
     */
    protected SafeIntent safeIntent;

    /**
     * One shared listener instance, so every view passed to addLayoutListener reports to the same
     * onLayoutChange.
     */
    private View.OnLayoutChangeListener layoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight,
            oldBottom) ->
            onLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);

    private void onInsetLeft(int width, SafeInsets insets) {
        onInsetLeftChanged(width, insets);
    }

    private void onInsetTop(int width, SafeInsets insets) {
        onInsetTopChanged(width, insets);
    }

    /**
     * Turns edge coordinates into sizes, e.g. left 0 and right 720 give width 720, so later checks
     * compare sizes and not positions.
     */
    private void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
            int oldRight, int oldBottom) {
        onViewBoundsChanged(v, right - left, bottom - top, oldRight - oldLeft, oldBottom - oldTop);
    }

    /**
     * Empty by default; subclasses override it to react to insets built from a new view size.
     */
    protected void onInsetLeftChanged(int width, SafeInsets insets) {
    }

    protected void onInsetTopChanged(int width, SafeInsets insets) {
    }

    /**
     * 设置Toolbar标题、显示样式
     */
    protected void setToolbar(HwToolbar toolbar, String title) {
        if (toolbar == null) {
            LogUtils.warn("toolbar null");
            return;
        }
        // The toolbar must be set as the action bar first, because getActionBar would otherwise
        // not return it to be configured.
        setActionBar(toolbar);
        Optional.ofNullable(getActionBar())
                .ifPresent(actionBar -> {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setTitle(title);
                });
    }

    /**
     * 根据布局参数设置视图宽度，width 单位为像素
     */
    protected void adjustViewWidth(View view, int width, SafeInsets insets) {
        if (view == null || insets == null) {
            LogUtils.warn("params null");
            return;
        }
        // Stays 0 unless the notch is enabled and the screen is portrait; then it is the sum of
        // the left and right safe insets.
        int sideInset = 0;
        if (SystemUtils.isNotchEnabled() && DisplayUtils.isPortrait(this)) {
            Rect safeInsets = DeviceUtils.getSafeInsets();
            sideInset = safeInsets.left + safeInsets.right;
        }
        // Example: width 1000 and insets.r() of 40 give 1000 - 80 = 920.
        int splitWidth = width - insets.r() * 2;
        int viewWidth;
        // Outside split mode the width comes from insets.s() minus the notch sides, e.g. 900 - 80
        // = 820.
        if (!DisplayUtils.isSplitMode(this)) {
            viewWidth = insets.s() - sideInset;
        } else {
            viewWidth = splitWidth;
        }
        LayoutUtils.setViewWidth(view, viewWidth);
    }

    /**
     * 更新状态栏
     */
    protected void updateStatusBar() {
        updateStatusBar(getWindow());
    }

    /**
     * 更新状态栏，平板设备不做处理
     */
    protected void updateStatusBar(Window window) {
        if (window == null) {
            LogUtils.warn("window null!");
            return;
        }
        // Tablets keep their current status bar mode, and only a warning is logged.
        if (DisplayUtils.isTablet()) {
            LogUtils.info("device is pad, do not update status bar");
            return;
        }
        // visible is false only for a phone or folded device that is not in portrait.
        boolean visible = !DisplayUtils.isPhoneOrFolded() || DisplayUtils.isPortrait(this);
        WindowUtils.setFullscreenMode(window, visible);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The SafeIntent must exist before the extras, which are read from it and not from the raw
        // intent.
        safeIntent = new SafeIntent(getIntent());

        safeExtras = new SafeBundle(safeIntent.getExtras());
    }

    /**
     * desc 处理 Toolbar 上返回按钮的点击事件
     *
     * @param item 菜单项
     * @return 操作状态
     * boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (Objects.isNull(item)) {
            return false;
        }

        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The home id is the toolbar's up arrow that setToolbar enables, so it behaves like
            // the back key.
            onBackPressed();  // 处理返回按钮
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the fullscreen mode follows the current orientation each time
        // the activity returns.
        updateStatusBar();
    }

    protected void applyWindowPadding(View content) {
        if (!SystemUtils.isNotchEnabled()) {
            return;
        }
        // The window side mode is set before the insets are read, and it is set even when content
        // is null.
        DeviceUtils.setWindowSideMode(getWindow());
        Rect safeInsets = DeviceUtils.getSafeInsets();
        if (content == null) {
            LogUtils.warn("ll_root not defined.");
        } else {
            // Safe insets are added to the current padding, so calling this again on the same view
            // adds them again.
            content.setPadding(safeInsets.left + content.getPaddingLeft(),
                    content.getPaddingTop(), safeInsets.right + content.getPaddingRight(),
                    content.getPaddingBottom());
        }
    }

    protected void addLayoutListener(View view) {
        if (view == null || layoutChangeListener == null) {
            LogUtils.info("params null");
            return;
        }
        view.addOnLayoutChangeListener(layoutChangeListener);
    }

    private void onViewBoundsChanged(View view, int width, int height, int oldWidth, int oldHeight) {
        // A move with no size change, e.g. 720x1280 to 720x1280, ends here and builds no insets.
        if (view == null || width == oldWidth && height == oldHeight) {
            return;
        }
        // ViewCreator is called once with argument 0 for the left hook and once with 3 for the top
        // hook; an empty result skips that hook.
        ViewCreator.create(this, 0, width, height).ifPresent(insets -> onInsetLeft(width, insets));
        ViewCreator.create(this, 3, width, height).ifPresent(insets -> onInsetTop(width, insets));
    }
}
