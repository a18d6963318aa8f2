/*
 * Stand-in for the secure util library's hex helper: a(bytes) turns bytes (a digest) into a
 * lower-case hex string, "" for null.
 */
package com.huawei.secure.android.common.util;

public class a_2 {
    public static String a(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
