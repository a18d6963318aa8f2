/*
 * Turns marked-up text into TextView content whose linked phrases can be clicked and whose bold
 * phrases get a caption style. setClickableSpans() pairs each <a>…</a> phrase of the title, in
 * order, with the span at the same position in the list. applySpans() then renders the HTML to
 * plain text, finds each phrase in it, sets the spans and attaches the highlight link movement.
 * The phrase list sits in a static field while collectLinkTexts() fills it and is set to null
 * after pairing. setClickableSpanText() handles a single link built by formatting a template.
 */
package com.huawei.tips.common.ui;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.TypefaceSpan;
import android.widget.TextView;

import com.huawei.tips.R;
import com.huawei.tips.base.util.CollectionUtils;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.base.util.TextUtils2;
import com.huawei.tips.common.wiget.HighlightLinkMovementMethod;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ClickableTextHelper {
    /**
     * Matches one <b> or <strong> element, attributes allowed, non-greedily up to the next closing
     * b or strong tag; group() returns the whole element, tags included.
     */
    private static final Pattern BOLD_PATTERN = Pattern.compile("<(b|strong)[^>]*>(.*?)</(b|strong)>");

    private static List<String> linkTexts;

    /**
     * 设置多处可点击spannableString
     *
     * @param tv tv
     * @param title titleString
     * @param clickableSpans clickableSpans
     */
    public static void setClickableSpans(Context context,
            TextView tv, String title, List<ClickableSpan> clickableSpans) {
        if (context == null || tv == null || TextUtils2.isEmpty(title) || CollectionUtils.isEmpty(clickableSpans)) {
            return;
        }
        linkTexts = CollectionUtils.newArrayList();
        HashMap<String, ClickableSpan> clickableSpanMap = CollectionUtils.newHashMap();
        collectLinkTexts(title, 0);

        // Pairing is by position, so a phrase count that differs from the span count sets nothing.
        // Duplicate phrases become one map key, and the later span wins.
        if (CollectionUtils.isEmpty(linkTexts) || linkTexts.size() != clickableSpans.size()) {
            return;
        }

        for (int i = 0; i < linkTexts.size(); i++) {
            clickableSpanMap.put(linkTexts.get(i), clickableSpans.get(i));
        }
        // 释放引用
        linkTexts = null;

        applySpans(context, tv, title, clickableSpanMap);
    }

    /**
     * Recursively appends the text between each <a> and the next </a>, searching on from the
     * previous closing tag. It stops at the first <a> with no </a> after it. Only the literal tag
     * "<a>" is matched, so an anchor with attributes is not collected.
     */
    private static void collectLinkTexts(String title, int startIndex) {
        int startLinkIndex = title.indexOf("<a>", startIndex);
        int endLinkIndex = title.indexOf("</a>", startLinkIndex + 1);
        if (startLinkIndex != -1 && endLinkIndex != -1) {
            linkTexts.add(title.substring(startLinkIndex + "<a>".length(), endLinkIndex));
            collectLinkTexts(title, endLinkIndex);
        }
    }

    /**
     * Estimates where each bold phrase sits in the rendered text by subtracting the tag characters
     * of earlier bold matches. It then searches backwards from that estimate with lastIndexOf, so
     * an estimate past the real position still finds it. Entries are keyed by phrase, so a
     * repeated phrase keeps only its last estimate.
     */
    private static void applyBoldSpans(Context context, String title, String text, SpannableString sp) {
        if (context == null || TextUtils2.isEmpty(title) || TextUtils2.isEmpty(text) || sp == null) {
            return;
        }

        HashMap<String, Integer> boldTags = CollectionUtils.newHashMap();
        Matcher matcher = BOLD_PATTERN.matcher(title);
        int tagChars = 0;
        while (matcher.find()) {
            String boldText = Html.fromHtml(matcher.group(), Html.FROM_HTML_MODE_LEGACY).toString();

            // The raw offset is shifted back by the tag characters of earlier matches: 17 for each
            // "<strong>"+"</strong>" and 7 for each "<b>"+"</b>". For "x<b>y</b>z<b>w</b>", the
            // second match starts at 10, and 10−7=3 is the index of "w" in "xyzw".
            boldTags.put(boldText, matcher.start() - tagChars);
            tagChars += matcher.group().contains("strong") ? 17 : 7;
        }

        for (Map.Entry<String, Integer> entry : boldTags.entrySet()) {
            String emphasizeContent = entry.getKey();
            int startEmphasizeIndex = text.lastIndexOf(emphasizeContent, entry.getValue());
            int endEmphasizeIndex = startEmphasizeIndex + emphasizeContent.length();
            // Returns at the first phrase it can't find, so entries later in the HashMap's
            // iteration order get no style.
            if (startEmphasizeIndex < 0
                    || startEmphasizeIndex >= endEmphasizeIndex || endEmphasizeIndex > text.length()) {
                return;
            }

            // 添加字体样式
            sp.setSpan(new TextAppearanceSpan(context, R.style.EmuiCaptionBlackTextAppearance),
                    startEmphasizeIndex, endEmphasizeIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * 设置点击事件, 可设置字体
     *
     * @param tv tv
     * @param textToSetSpan text to set link
     * @param startLinkIndex start link index
     * @param endLinkIndex end link index
     * @param span spanable
     */
    public static void setClickableSpan(TextView tv, String textToSetSpan, int startLinkIndex,
            int endLinkIndex, ClickableSpan span) {
        if (tv == null || TextUtils2.isEmpty(textToSetSpan) || span == null) {
            LogUtils.warn("setClickableSpanForTextView params null.");
            return;
        }

        // The indices are used as given; SpannableString.setSpan throws for a range outside the
        // text, so callers must keep them within textToSetSpan.
        SpannableString spannable = new SpannableString(textToSetSpan);
        spannable.setSpan(span,
                startLinkIndex, endLinkIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 添加字体样式
        spannable.setSpan(new TypefaceSpan("HwChinese-medium"), startLinkIndex, endLinkIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spannable);
        tv.setClickable(false);
        tv.setLongClickable(false);
    }

    /**
     * 设置跳转链接时配套措施
     *
     * @param context context
     * @param tv textView
     */
    public static void setLinkMovement(Context context, TextView tv) {
        if (context == null || tv == null) {
            LogUtils.warn("context or tv null!");
            return;
        }

        // Without a movement method on the view, the ClickableSpans set elsewhere would not react
        // to touches.
        int defaultLinkColor = context.getResources().getColor(R.color.text_color_link_pressed, context.getTheme());
        HighlightLinkMovementMethod.getDefault().setHighlightColor(defaultLinkColor);
        tv.setMovementMethod(HighlightLinkMovementMethod.getDefault());
    }

    private static void applySpans(Context context, TextView tv,
                                          String title, HashMap<String, ClickableSpan> clickableSpanMap) {
        if (context == null || CollectionUtils.isEmpty(clickableSpanMap) || TextUtils2.isEmpty(title)) {
            return;
        }

        // Html.fromHtml removes the tags; a null result counts as empty and ends the call.
        String text = Optional.ofNullable(Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY))
                .map(CharSequence::toString)
                .orElse(TextUtils2.empty());
        if (TextUtils2.isEmpty(text)) {
            return;
        }

        // Step1:设置超链接可点击
        SpannableString sp = new SpannableString(text);

        int startLinkIndex;
        int endLinkIndex;
        for (Map.Entry<String, ClickableSpan> entry : clickableSpanMap.entrySet()) {
            String currentText = entry.getKey();
            ClickableSpan clickableSpan = entry.getValue();

            // Offsets come from the rendered text, not the markup, so tags do not shift them.
            // lastIndexOf takes the last occurrence, which matters when a link phrase also appears
            // earlier as plain text.
            startLinkIndex = text.lastIndexOf(currentText);
            endLinkIndex = startLinkIndex + currentText.length();
            // A phrase missing after rendering ends the call before setText, so the view keeps its
            // previous content.
            if (startLinkIndex < 0 || startLinkIndex >= endLinkIndex || endLinkIndex > text.length()) {
                return;
            }

            sp.setSpan(clickableSpan, startLinkIndex, endLinkIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 添加字体样式
            sp.setSpan(new TypefaceSpan("HwChinese-medium"), startLinkIndex, endLinkIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Step2: 高亮显示黑色文字(加粗斜体等)
        applyBoldSpans(context, title, text, sp);

        // Step3: 重设文本
        tv.setText(sp);

        // Step4: 设置跳转链接时配套措施
        setLinkMovement(context, tv);

        tv.setFocusable(false);
        tv.setClickable(false);
        tv.setLongClickable(false);
    }

    /**
     * 设置可点击高亮文本
     *
     * @param tv tv
     * @param contentString content
     * @param linkText link text
     * @param span span
     */
    public static void setClickableSpanText(Context context, TextView tv, String contentString,
                                            String linkText, ClickableSpan span) {
        if (context == null || TextUtils2.isEmpty(contentString)
                || TextUtils2.isEmpty(linkText) || span == null) {
            return;
        }

        // Example: template "Tap %s to continue" with linkText "here" gives "Tap here to
        // continue", and the span then covers the last "here". Locale.ROOT keeps the formatting
        // independent of the device locale.
        String text = String.format(Locale.ROOT, contentString, linkText);

        int startLinkIndex = text.lastIndexOf(linkText);
        int endLinkIndex = startLinkIndex + linkText.length();
        if (startLinkIndex == -1 || endLinkIndex == -1) {
            LogUtils.info("click string start or end index wrong");
            return;
        }

        setLinkMovement(context, tv);
        setClickableSpan(tv, text, startLinkIndex, endLinkIndex, span);
    }

}
