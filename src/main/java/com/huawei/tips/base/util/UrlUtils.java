package com.huawei.tips.base.util;

/**
 * url工具类
 *
 */
public class UrlUtils {
    /**
     * desc 校验URL协议是否为https
     *
     * @param url 校验的地址
     * @return 校验是否成功
     * boolean
     */
    public static boolean isHttps(String url) {
        if (TextUtils2.isEmpty(url)) {
            return false;
        }

        return TextUtils2.startsWith(TextUtils2.toLowerCase(url), "https:");
    }
}
