package com.huawei.tips;

import android.provider.Settings;

import com.huawei.android.os.BuildEx;
import com.huawei.tips.base.cache.SharedPrefs;
import com.huawei.tips.privacy.PrivacyVersionUtils;

import org.junit.Before;

/**
 * The app with clean preferences: SharedPrefs keeps its instances for the process, so values an
 * earlier test stored would otherwise still be read.
 */
public abstract class BackgroundTestBase extends AppTestBase {
    @Before
    public void clearPrefs() {
        for (String name : new String[] {"shared_pref_file_name", "time_file", "job_cust_config"}) {
            SharedPrefs.getInstance(app, name).ifPresent(SharedPrefs::clear);
        }
        BuildEx.VERSION.EMUI_SDK_INT = 0;
    }

    /** A set-up device whose owner agreed to the current privacy version. */
    protected void agreedDevice() {
        global(Settings.Global.DEVICE_PROVISIONED, 1);
        secure("user_setup_complete", 1);
        secure("tips_privacy_switch", 1);
        PrivacyVersionUtils.savePrivacyVersion(app);
    }
}
