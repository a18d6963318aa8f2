/*
 * Changes a view's width by editing its existing layout parameters and setting them back, which
 * makes the view lay out again; a null view is logged and ignored.
 */
package com.huawei.tips.common.ui;

import android.view.View;
import android.view.ViewGroup;

import com.huawei.tips.base.util.LogUtils;

public class LayoutUtils {

    /**
     * 设置view宽度
     *
     * @param view view对象
     * @param width 宽度
     */
    public static void setViewWidth(View view, int width) {
        if (view == null) {
            LogUtils.warn("view null");
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        view.setLayoutParams(params);
    }
}
