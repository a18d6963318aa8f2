/*
 * Stand-in for the UI kit's scroll bar binder: c(scrollView, scrollbar) ties a scroll bar view to
 * a ScrollView. Here the ScrollView shows its own platform scroll bar and the bar view stays an
 * empty placeholder.
 */
package com.huawei.uikit.hwscrollbarview.widget;

import android.widget.ScrollView;

import com.huawei.uikit.phone.hwscrollbarview.widget.HwScrollbarView;

public final class e {
    private e() {
    }

    public static void c(ScrollView scrollView, HwScrollbarView scrollbar) {
        if (scrollView == null || scrollbar == null) {
            return;
        }
        scrollView.setVerticalScrollBarEnabled(true);
    }
}
