/*
 * Stand-in for the big-data Reporter, the older devices' event log: e(context, id, content)
 * writes the event to the Android log under the tag "HiView" so a run can see it, and reports
 * success.
 */
package com.huawei.bd;

import android.content.Context;
import android.util.Log;

public class Reporter {
    public static boolean e(Context context, int eventId, String content) {
        Log.i("HiView", "event " + eventId + " app " + context.getPackageName() + " " + content);
        return true;
    }
}
