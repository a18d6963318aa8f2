package com.huawei.tips.common.ui;

import android.content.Context;

import b.b.d.f.c.a_2;

import java.util.Optional;

public class ViewCreator {
    /**
     * Returns empty for a null context. Otherwise the view is sized using that context's display
     * density.
     */
    public static Optional<a_2> create(Context context, int layoutId, int width, int height) {
        if (context == null) {
            return Optional.empty();
        }
        a_2 floatView = new a_2(context, layoutId);
        floatView.H(context, width, height, context.getResources().getDisplayMetrics().density);
        return Optional.of(floatView);
    }

}
