/*
 * Turns an HTML string into styled text with the platform parser and HtmlTagHandler for the custom
 * tags, and returns an empty value instead of throwing when parsing fails.
 */
package com.huawei.tips.common.html;

import android.content.Context;
import android.text.Html;

import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.base.util.TextUtils2;

/**
 * Html formatter
 */
public class HtmlFormatter {
    /**
     * Format html.
     *
     * @param context 上下文
     * @param htmlText html文本
     * @return 格式化后的文本
     */
    public static CharSequence formatHtml(Context context, String htmlText) {
        try {
            // A null image getter means image tags get no drawable from this call.
            return Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY, null, new HtmlTagHandler(context));
        } catch (RuntimeException ex) {
            LogUtils.logThrowable(ex);
            return TextUtils2.empty();
        }
    }
}
