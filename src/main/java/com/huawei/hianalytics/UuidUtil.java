package com.huawei.hianalytics;

import android.content.Context;

import java.util.UUID;

/**
 * Makes the ids the client sends.
 */
public class UuidUtil {
    private UuidUtil() {
    }

    /**
     * A new random id on every call, 32 hex characters without dashes. The context is not needed
     * to make it.
     */
    public static String createUuid(Context context) {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
