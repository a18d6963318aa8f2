/*
 * Text view that passes every setText through HtmlFormatter and uses the shared
 * HighlightLinkMovementMethod for its links.
 */
package com.huawei.tips.common.wiget;

import android.content.Context;
import android.text.method.MovementMethod;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.huawei.tips.R;
import com.huawei.tips.base.util.TextUtils2;
import com.huawei.tips.common.html.HtmlFormatter;

import java.util.Objects;

public class LinkedTextView extends AppCompatTextView {
    @Override
    protected MovementMethod getDefaultMovementMethod() {
        // Writes this view's themed pressed-link color into the shared singleton, so the color
        // last written by any view or by fromContext applies to all of them.
        final Context context = getContext();
        final int color = context.getResources().getColor(R.color.text_color_link_pressed,
                context.getTheme());
        HighlightLinkMovementMethod.getDefault().setHighlightColor(color);
        return HighlightLinkMovementMethod.getDefault();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null becomes an empty string. Because toString drops any spans of the given text, only
        // what formatHtml builds reaches the view.
        String htmlText = Objects.isNull(text) ? TextUtils2.empty() : text.toString();
        super.setText(HtmlFormatter.formatHtml(getContext(), htmlText), type);
    }

    public LinkedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
