package com.huawei.hianalytics;

import com.huawei.hianalytics.common.log.Logger;

import java.util.regex.Pattern;

/**
 * Checks of the values passed to the client.
 */
public class ParamChecker {
    private ParamChecker() {
    }

    /**
     * Returns the value when it matches the pattern, and the default value otherwise (null
     * included).
     */
    public static String checkString(String name, String value, String pattern, String defaultValue) {
        if (value != null && Pattern.matches(pattern, value)) {
            return value;
        }
        Logger.warn(HiAnalyticsDataManager.TAG, name + " check failed, use the default value");
        return defaultValue;
    }

    /**
     * Bounds the value to [min, max]: a larger value gives max, a smaller one min.
     */
    public static int checkInt(int value, int max, int min) {
        return Math.max(min, Math.min(max, value));
    }
}
