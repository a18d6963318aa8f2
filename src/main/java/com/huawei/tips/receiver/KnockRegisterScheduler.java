/*
 * Queues KnockRegisterWork to run once with no initial delay, tagged "KnockRegister". Each call
 * adds a separate request because plain enqueue does not deduplicate, and a null context is only
 * logged.
 */
package com.huawei.tips.receiver;

import android.content.Context;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.huawei.tips.base.util.LogUtils;

public class KnockRegisterScheduler {
    public static void scheduleKnockRegister(Context context) {
        if (context == null) {
            LogUtils.warn("ctx null ");
            return;
        }
        WorkManager.getInstance(context).enqueue(new OneTimeWorkRequest.Builder(KnockRegisterWork.class).addTag("KnockRegister").build());
    }
}
