/*
 * Null-safe String helpers: empty or invalid input gives "" or false, and formatting errors are
 * logged rather than thrown.
 */
package com.huawei.tips.base.util;

import com.huawei.hms.framework.common.StringUtils;

import java.text.MessageFormat;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.Objects;

/**
 * 字符串工具类
 *
 */
public class TextUtils2 {
    public static String empty() {
        return "";
    }

    /**
     * 针对字符串的匿名化处理
     *
     * @param str 待匿名化的字符串
     * @return 匿名化后的字符串
     * String
     */
    public static String anonymize(String str) {
        // Null and "" both give "" without calling the anonymizer.
        return TextUtils2.isEmpty(str) ? "" : StringUtils.anonymizeMessage(str);
    }

    public static boolean contains(String str, String other) {
        if (Objects.isNull(str) || Objects.isNull(other)) {
            return false;
        } else {
            return str.contains(other);
        }
    }

    public static boolean endsWith(String str, String other) {
        if (Objects.isNull(str) || Objects.isNull(other)) {
            return false;
        }
        return str.endsWith(other);
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        // A null a equals only a null b; otherwise the result is a.equals(b), which depends on a's
        // CharSequence type.
        if (!Objects.isNull(a)) {
            return a.equals(b);
        }
        return Objects.isNull(b);
    }

    public static boolean equalsIgnoreCase(String str, String other) {
        if (!Objects.isNull(str)) {
            return str.equalsIgnoreCase(other);
        }
        return Objects.isNull(other);
    }

    /**
     * string 格式化工具
     *
     * @param format format字符串
     * @param args   参数列表
     * @return 格式化后的字符串
     * String
     */
    public static String format(String format, Object... args) {
        if (isEmpty(format)) {
            return "";
        }

        try {
            // Locale.ENGLISH keeps digits and separators the same on every device; a bad pattern,
            // e.g. "%d" with "x", logs and gives "".
            return String.format(Locale.ENGLISH, format, args);
        } catch (IllegalFormatException e) {
            LogUtils.error("string format error.");
        } catch (Exception e) {
            LogUtils.error("string format error.");
        }

        return "";
    }

    public static boolean isEmpty(CharSequence str) {
        // Any CharSequence of length 0 counts as empty, not only String.
        return Objects.isNull(str) || "".contentEquals(str);
    }

    /**
     * 判断字段是否为空、长度为0或为"null"字符串
     *
     * @param str 需要判断的字符窜
     * @return true为空，false为非空
     */
    public static boolean isNullOrNullString(CharSequence str) {
        // The "null" text is matched in any case, so "NULL" and "Null" also count as empty.
        return TextUtils2.isEmpty(str) || TextUtils2.equalsIgnoreCase("null", str.toString());
    }

    /**
     * 本地化format字符串
     *
     * @param locale 地域
     * @param format format字符串
     * @param args   参数列表
     * @return 格式化后的字符串
     * String
     */
    public static String formatLocale(Locale locale, String format, Object... args) {
        // With a null locale or no args the pattern is returned unchanged, placeholders such as
        // {0} included.
        if (Objects.isNull(locale) || isEmpty(format) || Objects.isNull(args) || args.length == 0) {
            return format;
        }

        try {
            // MessageFormat uses {0}-style placeholders, not the % codes that format uses.
            return new MessageFormat(format, locale).format(args);
        } catch (IllegalArgumentException e) {
            LogUtils.logThrowable(e);
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }

        return format;
    }

    // 是否以指定字符串作为前缀
    public static boolean startsWith(String str, String other) {
        if (Objects.isNull(str) || Objects.isNull(other)) {
            return false;
        }
        return str.startsWith(other);
    }

    public static String substring(String str, int start, int end) {
        if (isEmpty(str)) {
            return "";
        }

        // start must be below end and between 0 and the string's length; otherwise the result is
        // "".
        if (start >= end || start < 0 || start > str.length()) {
            return "";
        }

        // An end past the string is cut to the string's length, e.g. ("abcdef", 2, 10) gives
        // "cdef".
        if (end > str.length()) {
            return str.substring(start);
        }

        return str.substring(start, end);
    }

    /**
     * 转化为小写，无该场景下的strings对应资源，所以不区分国家
     *
     * @param str 待转化的字符窜
     * @return 字符串转小写字母
     */
    public static String toLowerCase(String str) {
        if (isEmpty(str)) {
            return "";
        }

        // Locale.ENGLISH makes "I" always map to "i", whatever the device locale.
        return str.toLowerCase(Locale.ENGLISH);
    }
}
