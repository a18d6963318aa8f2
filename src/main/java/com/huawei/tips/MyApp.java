/*
 * At process start, checks stored privacy consent against the current privacy version and then
 * schedules the privacy-upgrade and self-recommendation jobs. It also gives WorkManager a default
 * configuration.
 */
package com.huawei.tips;

import androidx.work.Configuration;

import com.huawei.tips.base.BaseApp;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.common.utils.SystemUtils;
import com.huawei.tips.receiver.PrivacyUpgradeScheduler;
import com.huawei.tips.receiver.SelfRecommendScheduler;
import com.huawei.tips.privacy.PrivacyDialogCounter;
import com.huawei.tips.privacy.PrivacyVersionUtils;

public class MyApp extends BaseApp implements Configuration.Provider {
    @Override
    public void onCreate() {
        LogUtils.info("start onCreate, version: 110101390, build tag: d9ba171b, FLAVOR: phone");
        super.onCreate();
        // 检查并重置状态（如隐私状态重置）
        if (SystemUtils.isPrivacyAgreed(BaseApp.getApplication()) && PrivacyVersionUtils.isPrivacyVersionChanged(BaseApp.getApplication())) {
            SystemUtils.setPrivacyAgreed(this, false);
            PrivacyVersionUtils.recordPrivacyOperation(this, false, false);
        }
        // The version check runs again, after the reset above. The dialog show count is cleared
        // only when it has also passed its limit, so the count starts over for the changed
        // version.
        if (PrivacyVersionUtils.isPrivacyVersionChanged(BaseApp.getApplication())
                && PrivacyDialogCounter.hasExceededShowCount(BaseApp.getApplication())) {
            PrivacyDialogCounter.resetShowCount(BaseApp.getApplication());
        }

        // 初始化任务调度器（隐私升级和自荐功能）
        PrivacyUpgradeScheduler.schedulePrivacyUpgrade(this);
        // Both schedulers run on every process start, after the privacy state above has been
        // settled.
        SelfRecommendScheduler.scheduleSelfRecommend(this);
    }

    /**
     * WorkManager initialises itself on first use with this plain configuration.
     */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
