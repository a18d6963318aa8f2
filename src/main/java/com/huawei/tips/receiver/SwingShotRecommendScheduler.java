package com.huawei.tips.receiver;

import android.content.Context;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.huawei.tips.base.util.LogUtils;

import java.util.concurrent.TimeUnit;

public class SwingShotRecommendScheduler {
    /**
     * jsonParams goes to the worker as "json_params" for one run 30 seconds later. Data limits input
     * to 10240 bytes, and build() throws if the string exceeds it.
     */
    public static void scheduleSwingShotRecommend(Context context, String jsonParams) {
        LogUtils.info("recommendSwingShot");
        if (context == null) {
            LogUtils.warn("ctx null ");
            return;
        }
        Data.Builder builder = new Data.Builder();
        builder.putString("json_params", jsonParams);
        WorkManager.getInstance(context).enqueue(new OneTimeWorkRequest.Builder(SwingShotRecommendWork.class).setInitialDelay(30L, TimeUnit.SECONDS).addTag("SwingShotRecommend").setInputData(builder.build()).build());
    }
}
