/*
 * Applies the custom hwbullet, hwcolor, hwsize and hwweight tags as spans on the text the platform
 * HTML parser is building. On each start tag, handleStartTag records the current text length and
 * the tag's "value" attribute on two parallel stacks. On the matching end tag, handleEndTag pops
 * both stacks and covers the text added in between with a bullet, colour, size or typeface span.
 * Every push happens in pushHwTag and every end handler pops both stacks together, so the stacks
 * stay paired and nested tags close innermost first. Colour values are camel-case resource names
 * and size values are theme attribute names.
 */
package com.huawei.tips.common.html;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BulletSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.TypedValue;

import com.huawei.tips.R;
import com.huawei.tips.base.util.CollectionUtils;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.base.util.TextUtils2;
import com.huawei.tips.common.utils.DeviceUtils;

import java.util.EmptyStackException;
import java.util.Objects;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.xml.sax.Attributes;

/**
 * Parser helper
 */
public final class HtmlParserHelper {
    /**
     * Matches each upper-case ASCII letter so that convertToResName can insert an underscore
     * before it.
     */
    private final Pattern upperCasePattern = Pattern.compile("[A-Z]");

    /**
     * Stays null when the constructor gets a null context, and most end handlers then log a
     * warning and add no span.
     */
    private Context context;
    /**
     * Text lengths at which open custom tags began, popped in the same order as valueStack.
     */
    private Stack<Integer> startPositions;
    private Stack<String> valueStack;

    public HtmlParserHelper(Context context) {
        if (Objects.isNull(context)) {
            return;
        }
        this.context = context;
    }

    /**
     * Reads the attribute id by reflection from the static field of this name in
     * androidhwext.R$attr. It then resolves that id against the current theme and returns the
     * resource id it points to.
     */
    private int getHwAttrId(String attrName) {
        int id = 0;
        // If the reflective lookup fails, id stays 0 and the theme is still queried, so the caller
        // gets whatever resourceId an unresolved TypedValue holds.
        try {
            id = Class.forName("androidhwext.R$attr").getDeclaredField(attrName).getInt(null);
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
            LogUtils.error("getHwAttrId " + e.getClass().getName());
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }

        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(id, typedValue, true);
        return typedValue.resourceId;
    }

    private void handleEndBullet(Editable output) {
        if (Objects.isNull(context) || Objects.isNull(output) || CollectionUtils.isEmpty(valueStack)) {
            LogUtils.warn("param could not be null or empty.");
            return;
        }

        // Both stacks are popped inside the try, so a failed resource lookup is logged and the tag
        // still closes.
        try {
            valueStack.pop();
            int gapWidth = context.getResources().getDimensionPixelOffset(R.dimen.ui_sp_16);
            int bulletRadius = context.getResources().getDimensionPixelSize(R.dimen.ui_sp_2);
            int bulletOffset = context.getResources().getDimensionPixelSize(R.dimen.ui_sp_6);
            int color = context.getResources().getColor(R.color.text_color_primary, context.getTheme());
            // The span runs from the tag's start position to the current end of the text.
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps it from growing when later text is appended.
            output.setSpan(new BulletSpan(gapWidth, color, bulletRadius) {
                @Override
                public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
                    // The bullet is moved bulletOffset inward from the margin position x, in
                    // either direction.
                    super.drawLeadingMargin(c, p, (dir < 0) ? (x - bulletOffset) : (x + bulletOffset), dir, top, baseline, bottom, text, start, end, first, layout);
                }
            }, startPositions.pop(), output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Resources.NotFoundException e) {
            LogUtils.error("handleEndHwBullet " + e.getClass().getName());
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
    }

    private void handleEndColor(Editable output) {
        if (Objects.isNull(context) || Objects.isNull(output) || CollectionUtils.isEmpty(valueStack)) {
            LogUtils.warn("param could not be null.");
            return;
        }

        try {
            // A value such as "textColorPrimary" becomes "text_color_primary", which is then
            // looked up as a colour resource in the app's package.
            String resName = convertToResName(valueStack.pop());
            int start = startPositions.pop();
            int resId = context.getResources().getIdentifier(resName, "color", DeviceUtils.getPackageName());
            output.setSpan(new ForegroundColorSpan(context.getResources().getColor(resId, context.getTheme())), start, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (PatternSyntaxException | EmptyStackException | Resources.NotFoundException e) {
            LogUtils.error("handleEndHwColor " + e.getClass().getName());
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
    }

    private void handleEndSize(Editable output) {
        if (Objects.isNull(context) || Objects.isNull(output) || CollectionUtils.isEmpty(valueStack)) {
            LogUtils.warn("parameter is null or empty.");
            return;
        }

        // Both values are popped before the try, so the stacks stay balanced even if the dimension
        // lookup throws.
        final String attrName = valueStack.pop();
        final int start = startPositions.pop();
        try {
            // The size comes from the attribute named in the tag's value, resolved through the
            // theme and converted to pixels.
            output.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(getHwAttrId(attrName))), start, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Resources.NotFoundException e) {
            LogUtils.error("handleEndHwSize, attrName: " + attrName + ",exception: " + e.getClass().getName());
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
    }

    private void handleEndWeight(Editable output) {
        // Unlike the other handlers, this one needs no context, because the value is used directly
        // as the typeface family name.
        if (Objects.isNull(output) || CollectionUtils.isEmpty(valueStack)) {
            LogUtils.warn("param is null or empty.");
            return;
        }

        output.setSpan(new TypefaceSpan(valueStack.pop()), startPositions.pop(), output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void pushHwTag(Editable output, Attributes attr) {
        if (Objects.isNull(output)) {
            LogUtils.warn("output null.");
            return;
        }

        if (Objects.isNull(startPositions)) {
            startPositions = new Stack<>();
        }
        startPositions.push(output.length());

        if (Objects.isNull(valueStack)) {
            valueStack = new Stack<>();
        }
        valueStack.push(HtmlTagHandler.getAttributeValue(attr, "value"));
    }

    private String convertToResName(String name) {
        if (TextUtils2.isEmpty(name)) {
            LogUtils.warn("Parameter exception");
            return TextUtils2.empty();
        }

        // Worked example: for "textColorPrimary", 'C' at index 4 becomes "_c", giving
        // "text_colorPrimary". Each replacement adds one character, so offset shifts the next
        // match: 'P' at index 9 is replaced at 10, giving "text_color_primary".
        StringBuilder resNameBuilder = new StringBuilder(name);
        Matcher matcher = upperCasePattern.matcher(name);
        int offset = 0;
        while (matcher.find()) {
            resNameBuilder.replace(matcher.start() + offset, matcher.end() + offset,
                    "_" + TextUtils2.toLowerCase(matcher.group()));
            offset++;
        }

        // A name that began with a capital, such as "Abc", would otherwise become "_abc", so the
        // leading underscore is removed.
        if (resNameBuilder.charAt(0) == '_') {
            resNameBuilder.deleteCharAt(0);
        }
        return resNameBuilder.toString();
    }

    /**
     * Handle end tag.
     *
     * @param tag 标签
     * @param output 输出
     */
    public void handleEndTag(String tag, Editable output) {
        if (TextUtils2.isEmpty(tag)) {
            return;
        }

        // String switch matching is case-sensitive here, while handleStartTag compares without
        // regard to case.
        switch (tag) {
            case "hwbullet":
                handleEndBullet(output);
                break;
            case "hwcolor":
                handleEndColor(output);
                break;
            case "hwsize":
                handleEndSize(output);
                break;
            case "hwweight":
                handleEndWeight(output);
                break;
            default:
                LogUtils.info("not hw tag");
                break;
        }
    }

    /**
     * Handle start tag.
     *
     * @param tag 标签
     * @param output 输出
     * @param attr 属性
     */
    public void handleStartTag(String tag, Editable output, Attributes attr) {
        // Only these four tags touch the stacks. Every other start tag is ignored, so its end tag
        // takes the default branch and pops nothing.
        if ("hwsize".equalsIgnoreCase(tag) || "hwcolor".equalsIgnoreCase(tag) || "hwweight".equalsIgnoreCase(tag) || "hwbullet".equalsIgnoreCase(tag)) {
            pushHwTag(output, attr);
        }
    }
}
