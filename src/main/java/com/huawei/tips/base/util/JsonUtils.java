/*
 * JSON helpers around a single Gson instance that turn every failure into a logged empty Optional
 * or an empty string.
 */
package com.huawei.tips.base.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Optional;

/**
 * Json工具类
 *
 */
public class JsonUtils {
    /**
     * Uses Gson's defaults, so output is compact and fields that are null are left out.
     */
    private static final Gson GSON = new GsonBuilder().create();

    /**
     * The Type overload takes generic types such as a TypeToken's type; JSON that maps to null,
     * such as the literal null, also gives an empty Optional.
     */
    public static <T> Optional<T> fromJson(String json, Type type) {
        try {
            return Optional.ofNullable(GSON.fromJson(json, type));
        } catch (JsonParseException e) {
            // Only the exception class name is logged, not the message, which can quote the input
            // JSON.
            LogUtils.error("fromJson exception: " + e.getClass().getName());
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
        return Optional.empty();
    }

    public static <T> Optional<T> fromJson(String json, Class<T> cls) {
        return fromJson(json, (Type) cls);
    }

    /**
     * 将对象转化为json字符串
     *
     * @param src 待序列化的对象
     * @return json字符串
     */
    public static String toJson(Object src) {
        // A null source gives an empty string rather than Gson's "null" text.
        if (src == null) {
            return TextUtils2.empty();
        }
        try {
            return GSON.toJson(src);
        } catch (JsonParseException e) {
            LogUtils.error("toJson exception: " + e.getClass().getName());
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
        return TextUtils2.empty();
    }
}
