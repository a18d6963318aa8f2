/*
 * Creates a SafeInsets for the given layout id and calls its H method with the requested width,
 * height and the display density. A null context gives an empty Optional.
 */
package com.huawei.tips.common.ui;

import android.content.Context;

import lib.display.window.inset.model.SafeInsets;

import java.util.Optional;

public class ViewCreator {
    public static Optional<SafeInsets> create(Context context, int layoutId, int width, int height) {
        if (context == null) {
            return Optional.empty();
        }
        SafeInsets insets = new SafeInsets(context, layoutId);
        insets.H(context, width, height, context.getResources().getDisplayMetrics().density);
        return Optional.of(insets);
    }

}
