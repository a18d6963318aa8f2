/*
 * Stand-in for the UI kit's scroll bar view: a plain View that holds the scroll bar's place in
 * the layout. The scroll view it is bound to shows its own scroll bar (see
 * com.huawei.uikit.hwscrollbarview.widget.e).
 */
package com.huawei.uikit.phone.hwscrollbarview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class HwScrollbarView extends View {
    public HwScrollbarView(Context context) {
        super(context);
    }

    public HwScrollbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
