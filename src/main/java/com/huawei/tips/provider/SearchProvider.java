package com.huawei.tips.provider;

import android.os.Bundle;

import com.huawei.tips.base.BaseProvider;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.common.utils.DeviceUtils;

/**
 * Huawei Search Provider
 */
public class SearchProvider extends BaseProvider {
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        LogUtils.info(" call method = " + method + " ; arg = " + arg);
        // Both method names return the same IS_SUPPORT flag; any other method gets null, not an
        // empty bundle.
        if ("checkResIsSupportToSearch".equals(method)
                || "checkMenuIsSupportToShow".equals(method)) {
            // support to use search menu
            final Bundle bundle = new Bundle();
            bundle.putBoolean("IS_SUPPORT", isSearchSupported());
            return bundle;
        }
        return null;
    }

    /**
     * search is supported when the EMUI version fits, RecSys is installed
     * and the current user is the owner
     */
    private boolean isSearchSupported() {
        return DeviceUtils.isEmuiSdkAtLeast18()
                && DeviceUtils.isRecsysInstalled(getContext())
                && DeviceUtils.isCurrentUserOwner();
    }
}
