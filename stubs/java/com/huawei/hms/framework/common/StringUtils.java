/*
 * Stand-in for the HMS framework's StringUtils: anonymizeMessage masks a string for logs, keeping
 * its first and last quarter and putting '*' in between (all '*' below 4 chars; null stays null).
 */
package com.huawei.hms.framework.common;

public class StringUtils {
    public static String anonymizeMessage(String message) {
        if (message == null || message.isEmpty()) {
            return message;
        }
        int keep = message.length() / 4;
        StringBuilder masked = new StringBuilder(message.substring(0, keep));
        for (int i = keep; i < message.length() - keep; i++) {
            masked.append('*');
        }
        return masked.append(message.substring(message.length() - keep)).toString();
    }
}
