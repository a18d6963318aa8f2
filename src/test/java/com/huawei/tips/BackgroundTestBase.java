package com.huawei.tips;

import android.provider.Settings;

import com.huawei.android.os.BuildEx;
import com.huawei.tips.privacy.PrivacyVersionUtils;

import org.junit.Before;

/**
 * The app at the EMUI level its test sets: BuildEx keeps it in a static that outlives a test.
 */
public abstract class BackgroundTestBase extends AppTestBase {
    @Before
    public void resetEmuiLevel() {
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
