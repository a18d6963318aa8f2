/*
 * Stand-in for the UI kit's card view: a plain FrameLayout that holds the card's children and
 * inflates from layout XML.
 */
package com.huawei.uikit.phone.hwadvancedcardview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class HwAdvancedCardView extends FrameLayout {
    public HwAdvancedCardView(Context context) {
        super(context);
    }

    public HwAdvancedCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Switches the card's press animation on or off. The plain card has no press animation, so
     * there is nothing to switch.
     */
    public void i(boolean enabled) {
    }
}
