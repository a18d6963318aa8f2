/*
 * Filters tip ids that carry the _f000 marker and reports a feature flag that always returns
 * false.
 */
package com.huawei.tips.support;

import android.text.TextUtils;

public class FeatureUtil {

    /**
     * 判断tip_id是否不以_f000结尾且不包含_f000_
     *
     * @param name tip_id
     * @return 是否支持
     */
    public static boolean isSupportedName(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        // "abc_f000" and "abc_f000_x" give false, while "abc_f0001" gives true, because it neither
        // ends with _f000 nor contains _f000_.
        return !name.endsWith("_f000") && !name.contains("_f000_");
    }

    /**
     * 是否启用特性
     *
     * @return 始终为false
     */
    public static boolean isEnabled() {
        return false;
    }
}
