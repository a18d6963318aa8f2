package com.huawei.tips;

import static org.junit.Assert.assertTrue;

import com.huawei.tips.ui.PrivacyPolicyActivity;
import com.huawei.uikit.phone.hwswitch.widget.HwSwitch;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStartTest extends AppTestBase {
    /** MyApp is created from the manifest and the main screen opens with its switch. */
    @Test
    public void appStartsAndPolicyScreenShowsItsSwitch() {
        assertTrue(app instanceof MyApp);
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        HwSwitch privacySwitch = activity.findViewById(R.id.privacy_policy_switch);
        assertTrue(privacySwitch.isShown());
    }
}
