/*
 * Text view that watches its own touches on ClickableSpans before letting AppCompatTextView handle
 * them as usual. A DOWN on a span selects the span's text and stamps lastPressTime. When the text
 * is selectable, a later UP on a span within the long-press timeout calls the span's onClick and
 * clears the selection. handleSpanTouch always returns false and its result is ignored, so the
 * base class still receives every event.
 */
package com.huawei.tips.common.wiget;

import android.content.Context;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * another textView to replace the whole page link.
 */
public class SpanTextView extends AppCompatTextView {
    /**
     * Start value far in the past. With now = 5000, 5000 - (-2147483648) exceeds any long-press
     * timeout, so an UP with no DOWN before it clicks nothing.
     */
    private long lastPressTime = Integer.MIN_VALUE;

    /**
     * constructor
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    public SpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * constructor
     *
     * @param context  Context
     * @param attrs    AttributeSet
     * @param defStyle int
     */
    public SpanTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean handleSpanTouch(TextView widget, Spannable buffer, MotionEvent event) {
        // current action type
        final int action = event.getAction();
        // Only UP and DOWN are handled; every other action leaves the selection and timer alone.
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
            return false;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        // delta X
        x -= widget.getTotalPaddingLeft();
        // delta Y
        y -= widget.getTotalPaddingTop();
        // delta position x
        x += widget.getScrollX();
        // delta position y
        y += widget.getScrollY();
        final Layout layout = widget.getLayout();
        // line which being touched
        final int line = layout.getLineForVertical(y);
        // position which being touched
        final int off = layout.getOffsetForHorizontal(line, x);
        final ClickableSpan[] clickableSpans = buffer.getSpans(off, off, ClickableSpan.class);

        if (clickableSpans == null || clickableSpans.length == 0) {
            return false;
        }
        // whether text is selectable
        // compare press time
        if (isTextSelectable() && action == MotionEvent.ACTION_UP) {
            final long now = SystemClock.uptimeMillis();
            if (now - lastPressTime > ViewConfiguration.getLongPressTimeout()) {
                return false;
            }
            clickableSpans[0].onClick(widget);
            Selection.removeSelection(buffer);
        } else {
            // A DOWN, or any UP when the text is not selectable, selects the first span's range
            // and restarts the press timer; no click happens on this branch.
            Selection.setSelection(buffer,
                buffer.getSpanStart(clickableSpans[0]), buffer.getSpanEnd(clickableSpans[0]));
            lastPressTime = SystemClock.uptimeMillis();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // char sequence
        final CharSequence text = getText();
        if (text instanceof Spannable) {
            handleSpanTouch(this, (Spannable) text, event);
        }
        // The base handler runs for every event, whatever handleSpanTouch did.
        return super.onTouchEvent(event);
    }
}
