/*
 * Drives PrivacyPolicyActivity through its privacy switch on the two UIs that
 * BuildEx.VERSION.EMUI_SDK_INT selects: 0 for the old one and 25 for the new one. On the old UI,
 * turning the switch on walks through the agreement and then a second consent dialog. On the new
 * UI, the switch first sends the user to the HiAI settings for smart learning. Whether tips may
 * run is read through tipsSwitch, with dialog titles, started intents, enqueued work and a written
 * file as the other signs. Activity state is reread by calling open() again after settings change.
 */
package com.huawei.tips.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.os.BuildEx;
import com.huawei.tips.R;
import com.huawei.tips.privacy.PrivacyVersionUtils;
import com.huawei.uikit.phone.hwswitch.widget.HwSwitch;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

public class PrivacyPolicyActivityTest extends ScreenTestBase {
    /**
     * open() reassigns this field and privacySwitch, so after a second open both refer to the
     * newest activity.
     */
    private PrivacyPolicyActivity activity;

    private HwSwitch privacySwitch;

    private void open(Intent intent) throws Exception {
        activity = start(intent);
        privacySwitch = activity.findViewById(R.id.privacy_policy_switch);
    }

    private String dialogTitle() {
        // String.valueOf turns a missing title into the text "null" rather than throwing.
        return String.valueOf(shadowOf(dialog()).getTitle());
    }

    /** Old version: agreement, then next privacy, then smart learning on and the download scheduled. */
    @Test
    public void oldVersionConsentTurnsTipsOnAndSchedulesDownload() throws Exception {
        install("com.huawei.recsys");
        // Under large font the title's top margin is still expected to be ui_20_dp.
        RuntimeEnvironment.setFontScale(2f);
        open(new Intent(app, PrivacyPolicyActivity.class));
        assertEquals("Smart suggestions", activity.getActionBar().getTitle());
        assertFalse(privacySwitch.isChecked());
        RelativeLayout.LayoutParams title =
            (RelativeLayout.LayoutParams) activity.findViewById(R.id.tv_privacy_title).getLayoutParams();
        assertEquals((int) activity.getResources().getDimension(R.dimen.ui_20_dp), title.topMargin);

        // Turning the switch on opens the agreement first; tips stays off until the second dialog
        // is accepted, as checked just below.
        privacySwitch.performClick();
        assertEquals("Privacy notice", dialogTitle());
        assertTrue(((TextView) dialog().findViewById(R.id.id_message_of_agreement)).getText()
            .toString().endsWith("Learn more"));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Allow smart suggestions?", dialogTitle());
        assertEquals(0, tipsSwitch());
        press(AlertDialog.BUTTON_POSITIVE);

        assertFalse(dialog().isShowing());
        assertEquals(1, tipsSwitch());
        assertTrue(privacySwitch.isChecked());
        // Accepting both dialogs enqueues exactly one ResDownload work.
        assertEquals(1, work("ResDownload").size());
        // The consent is also recorded as a turnOn entry in the privacy_operation_en file.
        assertTrue(Files.readString(new File(app.getFilesDir(), "privacy_operation_en").toPath())
            .contains("\"privacy_operation\":\"turnOn\""));
    }

    /** The switch shows canRunTips; cancelling a consent dialog undoes the toggle, turning off stores it. */
    @Test
    public void switchFollowsCanRunTipsAndCancelUndoesToggle() throws Exception {
        // The switch setting alone is not enough: the privacy version must also be saved for the
        // switch to show checked.
        secure("tips_privacy_switch", 1);
        open(new Intent(app, PrivacyPolicyActivity.class));
        // the privacy version seen last is not the current one
        assertFalse(privacySwitch.isChecked());

        PrivacyVersionUtils.savePrivacyVersion(app);
        open(new Intent(app, PrivacyPolicyActivity.class));
        assertTrue(privacySwitch.isChecked());
        // Turning the switch off needs no dialog and clears tipsSwitch at once.
        privacySwitch.performClick();
        assertEquals(0, tipsSwitch());
        assertNull(dialog());

        privacySwitch.performClick();
        // Accepting the agreement and then declining the second page goes back to the agreement.
        press(AlertDialog.BUTTON_POSITIVE);
        press(AlertDialog.BUTTON_NEGATIVE);
        // declining the second page goes back to the agreement, the switch still on
        assertEquals("Privacy notice", dialogTitle());
        assertTrue(privacySwitch.isChecked());
        // Declining the agreement itself undoes the toggle and leaves tips off.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(privacySwitch.isChecked());
        assertFalse(dialog().isShowing());
        assertEquals(0, tipsSwitch());
    }

    /** New version: smart learning must be authorized in the HiAI settings first. */
    @Test
    public void newVersionAsksForSmartLearningInHiAiSettings() throws Exception {
        // A value of 25 selects the new UI with its smart-learning step; later tests set 0 for the
        // old UI.
        BuildEx.VERSION.EMUI_SDK_INT = 25;
        secure("tips_privacy_switch", 1);
        PrivacyVersionUtils.savePrivacyVersion(app);
        open(new Intent(app, PrivacyPolicyActivity.class));
        // not authorized: turned off on resume
        assertEquals(0, tipsSwitch());
        assertFalse(privacySwitch.isChecked());

        privacySwitch.performClick();
        assertEquals("Turn on smart learning", dialogTitle());
        press(AlertDialog.BUTTON_POSITIVE);
        // Accepting opens the HiAI settings activity and closes the dialog.
        assertEquals("com.huawei.hiai/.settings.SettingActivity", nextStarted().getComponent().flattenToShortString());
        assertFalse(dialog().isShowing());

        // back from the settings with smart learning authorized
        secure("smart_learning_authorized", 1);
        // Pausing and resuming mimics coming back from the settings. Authorization alone leaves
        // the switch off, and the next click turns tips on with no dialog.
        controller.pause().resume();
        assertFalse(privacySwitch.isChecked());
        privacySwitch.performClick();
        assertEquals(1, tipsSwitch());
    }

    /** The summary links open the statement and the permission screens by their actions. */
    @Test
    public void summaryLinksOpenStatementAndPermissionScreens() throws Exception {
        BuildEx.VERSION.EMUI_SDK_INT = 25;
        open(new Intent(app, PrivacyPolicyActivity.class));
        TextView summary = activity.findViewById(R.id.privacy_policy_common_summary);
        // The link texts differ by UI: lowercase with two links on the new one, a single "Privacy
        // statement" on the old one.
        clickLink(summary, "privacy statement");
        assertOpens("com.huawei.tips.action.PRIVACY_STATEMENT", PrivacyStatementActivity.class);
        clickLink(summary, "permission description");
        assertOpens("com.huawei.tips.action.PERMISSION_DESCRIPTION_DIALOG", PrivacyPermDescActivity.class);

        // old version, on a tablet: one link, and the agreement's link also closes the agreement
        BuildEx.VERSION.EMUI_SDK_INT = 0;
        prop("ro.build.characteristics", "tablet");
        open(new Intent(app, PrivacyPolicyActivity.class));
        clickLink(activity.findViewById(R.id.privacy_policy_common_summary), "Privacy statement");
        assertOpens("com.huawei.tips.action.PRIVACY_STATEMENT", PrivacyStatementActivity.class);
        // On the old UI this opens the agreement, whose Learn more link also closes it and leaves
        // the switch off.
        privacySwitch.performClick();
        clickLink(dialog().findViewById(R.id.id_message_of_agreement), "Learn more");
        assertOpens("com.huawei.tips.action.PRIVACY_STATEMENT", PrivacyStatementActivity.class);
        assertFalse(dialog().isShowing());
        assertFalse(privacySwitch.isChecked());
    }

    /**
     * Takes the next started intent, checks its action and that it resolves to the expected
     * activity class. The not-null check comes first, so an intent that does not resolve fails
     * that assertion instead of throwing on activityInfo.
     */
    private void assertOpens(String action, Class<?> screen) {
        Intent intent = nextStarted();
        assertEquals(action, intent.getAction());
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        assertEquals(screen.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
    }
}
