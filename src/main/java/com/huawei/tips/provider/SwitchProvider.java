/*
 * Answers provider calls named privacy_confirm by applying the user's privacy choice, and returns
 * an empty Bundle to every caller. A choice of 1 agrees, records it and schedules resource
 * downloads. A choice of 0 declines, records it and cancels that work.
 */
package com.huawei.tips.provider;

import android.content.Context;
import android.os.Bundle;

import com.huawei.tips.base.BaseProvider;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.base.util.TextUtils2;
import com.huawei.tips.common.utils.SystemUtils;
import com.huawei.tips.privacy.PrivacyVersionUtils;
import com.huawei.tips.service.ResDownloadWork;

/**
 * switch Provider
 */
public class SwitchProvider extends BaseProvider {
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        LogUtils.info(" call method = " + method);
        final Bundle bundle = new Bundle();
        // An empty method name, any other method, and privacy_confirm without extras all do
        // nothing but return the empty bundle.
        if (TextUtils2.isEmpty(method)) {
            return bundle;
        }
        if (extras != null && "privacy_confirm".equals(method)) {
            // Bundle.getInt gives 0 when the key is missing, so a privacy_confirm without
            // confirm_result is applied as a decline.
            final int result = extras.getInt("confirm_result");
            LogUtils.info("result = " + result);
            applyPrivacyResult(result);
        }
        return bundle;
    }

    private void applyPrivacyResult(int result) {
        final Context context = getContext();
        if (context == null) {
            LogUtils.warn("Context is null!");
            return;
        }
        // The record is cleared and the version updated before the branch, so an invalid result
        // such as 2 still does both while leaving the agreement unchanged.
        SystemUtils.clearPrivacyRecord(context);
        //更新隐私协议版本
        PrivacyVersionUtils.updatePrivacyVersion(context);
        if (result == 1) {
            SystemUtils.setPrivacyAgreed(context, true);
            PrivacyVersionUtils.recordPrivacyOperation(context, true, true);
            ResDownloadWork.scheduleFixed(context);
        } else if (result == 0) {
            SystemUtils.setPrivacyAgreed(context, false);
            PrivacyVersionUtils.recordPrivacyOperation(context, false, true);
            ResDownloadWork.cancelWork(context);
        } else {
            LogUtils.warn("result not valid: " + result);
        }
    }
}
