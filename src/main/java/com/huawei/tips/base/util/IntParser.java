/*
 * Parses objects as int values and returns a caller-given default instead of throwing.
 */
package com.huawei.tips.base.util;

/**
 * desc int 类型值解析类
 *
 */
public final class IntParser {
    private static void logParseError() {
        LogUtils.error("NumberFormatException");
    }

    /**
     * 解析指定对象表示的整型值
     *
     * @param obj 对象
     * @param defVal 默认值
     * @return 整型值或默认值
     */
    public static int parseInt(Object obj, int defVal) {
        if (obj == null) {
            return defVal;
        }
        // Defaults to radix 10, so "42" gives 42 and "0x2A" gives defVal.
        return parseInt(obj, 10, defVal);
    }

    public static int parseInt(Object obj, int radix, int defVal) {
        if (obj == null) {
            return defVal;
        }

        try {
            // Parses the object's toString, so Integer 7 gives 7, but Double 3.0 becomes "3.0" and
            // gives defVal; a radix outside 2..36 also throws and gives defVal.
            return Integer.parseInt(String.valueOf(obj), radix);
        } catch (NumberFormatException e) {
            logParseError();
        } catch (Exception e) {
            logParseError();
        }

        return defVal;
    }
}
