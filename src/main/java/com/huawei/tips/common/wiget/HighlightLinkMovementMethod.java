/*
 * Highlights and clicks ClickableSpans in a TextView as touches arrive, using one shared
 * LinkMovementMethod instance. fromContext and setHighlightColor write the pressed color into that
 * singleton, so every view using it shares whichever color was written last. On ACTION_DOWN the
 * span under the finger gets a background color span and a selection. On ACTION_UP the span's
 * onClick runs, and both UP and CANCEL then clear the highlight. All other actions are left to
 * LinkMovementMethod.
 */
package com.huawei.tips.common.wiget;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.huawei.tips.R;
import com.huawei.tips.base.util.LogUtils;

public class HighlightLinkMovementMethod extends LinkMovementMethod {
    /**
     * Background color laid under a pressed span. It stays 0, which is the value of
     * Color.TRANSPARENT, until setHighlightColor is called.
     */
    private int highlightColor;

    private HighlightLinkMovementMethod() {
    }

    /**
     * getInstance.
     *
     * @return HighlightLinkMovementMethod
     */
    public static HighlightLinkMovementMethod getDefault() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * get instance with the pressed link color of the context
     *
     * @param context Context
     * @return HighlightLinkMovementMethod
     */
    public static HighlightLinkMovementMethod fromContext(Context context) {
        // With no context, the singleton is returned with whatever color it already holds.
        if (context == null) {
            return getDefault();
        }
        final int color = context.getResources().getColor(R.color.text_color_link_pressed,
                context.getTheme());
        HighlightLinkMovementMethod.getDefault().setHighlightColor(color);
        return getDefault();
    }

    /**
     * set highLighted color
     */
    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (widget == null || buffer == null || event == null) {
            LogUtils.warn("params null!");
            return false;
        }
        final int action = event.getAction();
        // Only DOWN, UP and CANCEL are handled here; moves and other actions keep the base
        // scrolling and selection behavior.
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN
                && action != MotionEvent.ACTION_CANCEL) {
            return super.onTouchEvent(widget, buffer, event);
        }
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        // Turns view coordinates into layout coordinates. For example, a touch at x=50 with 16 px
        // total left padding and scrollX 30 gives 50 - 16 + 30 = 64.
        final int adjustedX = x - widget.getTotalPaddingLeft() + widget.getScrollX();
        final int adjustedY = y - widget.getTotalPaddingTop() + widget.getScrollY();
        final Layout layout = widget.getLayout();
        final int off = layout.getOffsetForHorizontal(layout.getLineForVertical(adjustedY),
                adjustedX);
        final ClickableSpan[] clickableSpans = buffer.getSpans(off, off,
                ClickableSpan.class);
        if (clickableSpans == null) {
            LogUtils.warn("clickableSpan null!");
            return false;
        } else if (action == MotionEvent.ACTION_DOWN) {
            if (clickableSpans.length != 0) {
                buffer.setSpan(new BackgroundColorSpan(highlightColor),
                        buffer.getSpanStart(clickableSpans[0]),
                        buffer.getSpanEnd(clickableSpans[0]),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Selection.setSelection(buffer, buffer.getSpanStart(clickableSpans[0]),
                        buffer.getSpanEnd(clickableSpans[0]));
            }
            return true;
        } else {
            // CANCEL, and an UP off any span, click nothing but still clear the highlight.
            if (action == MotionEvent.ACTION_UP && clickableSpans.length != 0) {
                clickableSpans[0].onClick(widget);
            }
            clearHighlight(widget, buffer);
            return true;
        }
    }

    /**
     * Lays a transparent background span over the whole text, from 0 to its length, and drops the
     * selection that was set on DOWN.
     */
    private void clearHighlight(TextView widget, Spannable buffer) {
        buffer.setSpan(new BackgroundColorSpan(Color.TRANSPARENT),
                0, widget.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Selection.removeSelection(buffer);
    }

    /**
     * Holder class: the JVM creates INSTANCE once, on the first getDefault call, and its class
     * initialization guards concurrent first calls.
     */
    private static class InstanceHolder {
        private static final HighlightLinkMovementMethod INSTANCE =
                new HighlightLinkMovementMethod();
    }
}
