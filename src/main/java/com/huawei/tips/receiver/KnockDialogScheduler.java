/*
 * Queues a one-shot KnockShotDlgWork job to run fifteen seconds after each call, tagged
 * "KnockDlg". Plain enqueue does not deduplicate, so repeated calls queue separate runs, and a
 * null context queues nothing.
 */
package com.huawei.tips.receiver;

import android.content.Context;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.huawei.tips.base.util.LogUtils;

import java.util.concurrent.TimeUnit;

public class KnockDialogScheduler {
    public static void scheduleKnockDlg(Context context) {
        LogUtils.info("showKnockDlg");
        if (context == null) {
            LogUtils.warn("ctx null ");
            return;
        }
        WorkManager.getInstance(context).enqueue(new OneTimeWorkRequest.Builder(KnockShotDlgWork.class).setInitialDelay(15L, TimeUnit.SECONDS).addTag("KnockDlg").build());
    }
}
