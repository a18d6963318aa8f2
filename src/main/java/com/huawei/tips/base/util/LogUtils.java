/*
 * Logging helpers that write under one tag, adding to each message the file and method that called
 * the log method.
 */
package com.huawei.tips.base.util;

import android.util.Log;

import java.util.Locale;

/**
 * desc 日志工具类
 *
 */
public class LogUtils {
    private LogUtils() {
    }

    /**
     * Example: info("done") called from load in Foo.java gives " (Foo.java: load)：done".
     */
    private static String buildMessage(String msg) {
        StackTraceElement caller = findCallerElement();
        if (caller == null) {
            return TextUtils2.empty();
        }
        return String.format(Locale.ENGLISH, " (%s: %s)：%s",
            caller.getFileName(),
            caller.getMethodName(),
            msg);
    }

    public static void error(String msg) {
        Log.e("HwSuggest", buildMessage(msg));
    }

    // 返回调用栈中紧随日志类之后的第一个调用者
    private static StackTraceElement findCallerElement() {
        // The stack starts with frames above LogUtils, such as getStackTrace itself, which the
        // flag logic skips.
        final StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        int flag = 0;
        final String logClassName = LogUtils.class.getName();
        for (StackTraceElement e : elements) {
            boolean logClass = e.getClassName().equals(logClassName);
            // The flag is 1 only when the previous frame was a LogUtils frame, so this returns the
            // first frame after the run of LogUtils frames.
            if (flag == 1 && !logClass) {
                return e;
            }
            flag = logClass ? 1 : 0;
        }
        return null;
    }

    public static void info(String msg) {
        Log.i("HwSuggest", buildMessage(msg));
    }

    /**
     * log 中打印异常信息
     *
     * @param throwable 异常对象
     */
    public static void logThrowable(Throwable throwable) {
        if (throwable != null) {
            // Logs only the exception's simple class name, with no message or stack trace.
            Log.e("HwSuggest", buildMessage(throwable.getClass().getSimpleName()));
        }
    }

    public static void warn(String msg) {
        Log.w("HwSuggest", buildMessage(msg));
    }
}
