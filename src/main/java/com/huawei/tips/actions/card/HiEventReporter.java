/*
 * Reports a numeric event id to the platform event service, choosing between two APIs by EMUI SDK
 * level and always passing the application context rather than the one given. A null context, or
 * one with no application context, drops the event with an error log.
 */
package com.huawei.tips.actions.card;

import android.content.Context;

import com.huawei.android.app.HiEventEx;
import com.huawei.android.app.HiViewEx;
import com.huawei.bd.Reporter;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.base.util.TextUtils2;
import com.huawei.tips.common.utils.DeviceUtils;

/**
 * HiEventReporter
 */
public class HiEventReporter {
    /**
     * reportEvent
     *
     * @param activity Context
     * @param eventId int
     */
    public static void reportEvent(Context activity, int eventId) {
        LogUtils.info("eventId: " + eventId);
        if (activity == null || activity.getApplicationContext() == null) {
            LogUtils.error("ctx is null");
            return;
        }
        Context applicationContext = activity.getApplicationContext();
        // When DeviceUtils.isEmuiSdkAtLeast25() holds, the report goes through HiViewEx and
        // Reporter.e is never called.
        if (DeviceUtils.isEmuiSdkAtLeast25()) {
            HiViewEx.report(new HiEventEx(eventId).putAppInfo(applicationContext));
            return;
        }
        // Reporter.e signals failure by returning false; the event is then only logged, not
        // retried.
        if (!Reporter.e(applicationContext, eventId, TextUtils2.empty())) {
            LogUtils.error("There has an error!  event: " + eventId);
        }
    }
}
