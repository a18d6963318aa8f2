package com.huawei.tips.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.huawei.tips.R;
import com.huawei.tips.privacy.PrivacyDialogCounter;
import com.huawei.tips.privacy.PrivacyVersionUtils;
import com.huawei.uikit.phone.hwswitch.widget.HwSwitch;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class PrivacyUpgradeDialogTest extends ScreenTestBase {
    private PrivacyUpgradeDialog open() throws Exception {
        PrivacyUpgradeDialog upgrade = start(new Intent(app, PrivacyUpgradeDialog.class));
        assertEquals("Privacy statement updated", String.valueOf(shadowOf(dialog()).getTitle()));
        return upgrade;
    }

    private List<String> records() throws Exception {
        return Files.readAllLines(new File(app.getFilesDir(), "privacy_operation_en").toPath());
    }

    /**
     * Agree without smart learning authorized opens the policy screen on its smart-learning dialog and keeps the
     * upgrade dialog open; turning the switch there closes it through the local broadcast.
     */
    @Test
    public void agreeWithoutCheckboxOpensPolicyScreenWhichClosesTheDialog() throws Exception {
        PrivacyUpgradeDialog upgrade = open();
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(dialog().isShowing());
        assertFalse(upgrade.isFinishing());
        Intent policy = nextStarted();
        assertTrue(policy.getBooleanExtra("from_privacy_upgrade", false));

        PrivacyPolicyActivity screen = start(policy);
        assertEquals("Turn on smart learning", String.valueOf(shadowOf(dialog()).getTitle()));
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(upgrade.isFinishing());
        ((HwSwitch) screen.findViewById(R.id.privacy_policy_switch)).performClick();
        idle();
        assertTrue(upgrade.isFinishing());
    }

    /**
     * Agree with smart learning authorized turns tips back on and records the agreement; cancel
     * turns tips off and records the refusal.
     */
    @Test
    public void agreeWithCheckboxAndCancelRecordAndClose() throws Exception {
        secure("smart_learning_authorized", 1);
        PrivacyUpgradeDialog upgrade = open();
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(upgrade.isFinishing());
        assertEquals(1, tipsSwitch());
        assertFalse(PrivacyVersionUtils.isPrivacyVersionChanged(app));
        assertTrue(records().get(0).contains("\"privacy_operation\":\"turnOn\""));
        assertTrue(records().get(0).contains("\"privacy_operation_version\":5"));

        upgrade = open();
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(upgrade.isFinishing());
        assertEquals(0, tipsSwitch());
        assertEquals(2, records().size());
        assertTrue(records().get(1).contains("\"privacy_operation\":\"turnOff\""));
    }

    /**
     * The statement link opens the statement and counts as seeing the new version: the version is
     * stored and the show and retry counts start again. China takes the version from the manifest.
     */
    @Test
    public void statementLinkStoresVersionAndResetsCounts() throws Exception {
        prop("ro.product.area_code", "156");
        assertEquals(2, PrivacyVersionUtils.getPrivacyVersion(app));
        assertTrue(PrivacyVersionUtils.isPrivacyVersionChanged(app));
        for (int i = 0; i < 3; i++) {
            PrivacyDialogCounter.incrementShowCount(app);
            PrivacyDialogCounter.incrementRetryCount(app);
        }
        assertTrue(PrivacyDialogCounter.hasExceededShowCount(app));
        assertTrue(PrivacyDialogCounter.hasExceededRetryCount(app));

        open();
        TextView info = dialog().findViewById(R.id.info);
        clickLink(info, "Privacy statement");
        assertEquals("com.huawei.tips.action.PRIVACY_STATEMENT", nextStarted().getAction());
        assertFalse(PrivacyVersionUtils.isPrivacyVersionChanged(app));
        assertFalse(PrivacyDialogCounter.hasExceededShowCount(app));
        assertFalse(PrivacyDialogCounter.hasExceededRetryCount(app));
    }
}
