/*
 * Tests for when three schedulers act: the privacy upgrade for China, self recommendation outside
 * China, and the one-time trigger for self recommendation. Each test changes one input at a time,
 * such as system properties, the provisioned setting, the EMUI level, installed packages, show
 * counts or the stored privacy version, and checks the decision right after it. The area comes
 * from ro.product.area_code when set, otherwise from persist.sys.area_code.
 */
package com.huawei.tips.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.huawei.android.os.BuildEx;
import com.huawei.tips.AppTestBase;
import com.huawei.tips.privacy.PrivacyDialogCounter;
import com.huawei.tips.privacy.PrivacyVersionUtils;

import org.junit.Test;

public class SchedulerRulesTest extends AppTestBase {
    /**
     * The upgrade is for China (the product area, else the device's area), while the version is
     * new and shows are left.
     */
    @Test
    public void upgradeNeedsChinaNewVersionAndShowsLeft() {
        // With no area set the device is not taken as China, so no upgrade is needed.
        assertFalse(PrivacyUpgradeScheduler.isPrivacyUpgradeNeeded(app));
        prop("persist.sys.area_code", "156");
        assertTrue(PrivacyUpgradeScheduler.isPrivacyUpgradeNeeded(app));
        // A product area of 840 overrides the device area of 156.
        prop("ro.product.area_code", "840");
        assertFalse(PrivacyUpgradeScheduler.isPrivacyUpgradeNeeded(app));
        prop("ro.product.area_code", "156");
        // Three shows use up the allowance, so the upgrade is no longer needed.
        for (int i = 0; i < 3; i++) {
            PrivacyDialogCounter.incrementShowCount(app);
        }
        assertFalse(PrivacyUpgradeScheduler.isPrivacyUpgradeNeeded(app));
        // Storing the version restarts the show count, yet the upgrade stays off because the
        // version is no longer new.
        PrivacyVersionUtils.updatePrivacyVersion(app);
        assertFalse(PrivacyUpgradeScheduler.isPrivacyUpgradeNeeded(app));
    }

    /** Self recommendation needs a set-up oversea device, EMUI 18, recsys and a new version. */
    @Test
    public void selfRecommendConditions() throws Exception {
        BuildEx.VERSION.EMUI_SDK_INT = 18;
        global(Settings.Global.DEVICE_PROVISIONED, 1);
        // Each assertFalse message names the one condition unmet at that point; the others are
        // restored before the next check.
        assertFalse("no recsys", SelfRecommendScheduler.isSelfRecommendAllowed(app));
        install("com.huawei.recsys");
        assertTrue(SelfRecommendScheduler.isSelfRecommendAllowed(app));
        global(Settings.Global.DEVICE_PROVISIONED, 0);
        assertFalse("during setup", SelfRecommendScheduler.isSelfRecommendAllowed(app));
        global(Settings.Global.DEVICE_PROVISIONED, 1);
        BuildEx.VERSION.EMUI_SDK_INT = 17;
        assertFalse("EMUI 17", SelfRecommendScheduler.isSelfRecommendAllowed(app));
        BuildEx.VERSION.EMUI_SDK_INT = 18;
        prop("ro.product.area_code", "156");
        assertFalse("China", SelfRecommendScheduler.isSelfRecommendAllowed(app));
        prop("ro.product.area_code", "840");
        // Saving the version removes the last condition while every other input still qualifies.
        PrivacyVersionUtils.savePrivacyVersion(app);
        assertFalse("version stored", SelfRecommendScheduler.isSelfRecommendAllowed(app));
    }

    /** The trigger is set up on the first boot only, even when that boot did not qualify. */
    @Test
    public void triggerOnlyOnFirstBoot() throws Exception {
        // The first call runs on a device with area 156, which does not qualify; switching to 840
        // does not help because the second call is not a first boot, so no trigger work exists.
        prop("ro.product.area_code", "156");
        install("com.huawei.recsys");
        BuildEx.VERSION.EMUI_SDK_INT = 18;
        SelfRecommendTriggerScheduler.scheduleSelfRecommendTrigger(app);
        prop("ro.product.area_code", "840");
        SelfRecommendTriggerScheduler.scheduleSelfRecommendTrigger(app);
        assertEquals(0, work("SelfRecommendTrigger").size());
    }
}
