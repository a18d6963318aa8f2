package com.huawei.hianalytics.common.log;

import android.util.Log;

/**
 * Log of the analytics client, written to the Android log under the caller's tag.
 */
public class Logger {
    private Logger() {
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
