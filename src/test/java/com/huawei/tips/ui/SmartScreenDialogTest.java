/*
 * Tests SmartScreenDialog by starting it with a "type_dialog" extra and checking its dialog, its
 * highlight broadcast and the events it writes to the "HiView" log. They also check the once-a-day
 * limit that SmartScreenHelper keeps through a stored start time.
 */
package com.huawei.tips.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.huawei.tips.AppTestBase;
import com.huawei.tips.R;
import com.huawei.tips.privacy.PrivacyVersionUtils;
import com.huawei.tips.receiver.SmartScreenHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class SmartScreenDialogTest extends AppTestBase {
    /**
     * Runs before each test: it turns the tips privacy switch on and stores the current privacy
     * version, the state these dialogs are opened under.
     */
    @Before
    public void allowTips() {
        secure("tips_privacy_switch", 1);
        PrivacyVersionUtils.savePrivacyVersion(app);
    }

    private SmartScreenDialog open(int type) {
        Intent intent = new Intent(app, SmartScreenDialog.class).putExtra("type_dialog", type);
        return Robolectric.buildActivity(SmartScreenDialog.class, intent).setup().get();
    }

    private static boolean reported(int eventId) {
        return ShadowLog.getLogsForTag("HiView").stream().anyMatch(item -> item.msg.startsWith("event " + eventId));
    }

    /** Type 3 shows its text, sends its highlight and primary event; "known" reports and finishes. */
    @Test
    public void readRemindDialogShowsItsTextAndClosesOnKnown() {
        SmartScreenDialog activity = open(3);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.txt_tip_02), ((TextView) dialog.findViewById(R.id.info)).getText());
        // Index 0 is the first broadcast sent since the test began.
        Intent highlight = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("ReadRemind", highlight.getStringExtra("eventItem"));
        assertTrue(reported(990050006));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work queued by the click run before its report and finish are checked.
        idle();
        assertTrue(reported(990050007));
        assertTrue(activity.isFinishing());
    }

    /** An unknown type (as SmartScreenHelper sends for an unknown extra) shows nothing and finishes. */
    @Test
    public void unknownTypeFinishesWithoutDialog() {
        // A type the dialog doesn't know ends the screen at once, with no dialog and no broadcast.
        assertTrue(open(-1).isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    /** Showing the dialog stores its time: a second one is refused for 24 hours, then allowed. */
    @Test
    public void oneSmartScreenDialogPerDay() {
        // The package installed and setup marked complete are what this test gives the check
        // before it can pass.
        install("com.huawei.android.tips");
        secure("user_setup_complete", 1);
        // 25 hours back is past the 24-hour window, so the check passes.
        SmartScreenHelper.setStartTime(app, System.currentTimeMillis() - 25 * 3600_000L);
        assertTrue(SmartScreenHelper.canShowSmartScreenDialog(app, "WordBangChatApp"));
        // Showing the dialog stores its time, so the next check is refused.
        open(2);
        assertFalse(SmartScreenHelper.canShowSmartScreenDialog(app, "WordBangChatApp"));
        SmartScreenHelper.setStartTime(app, System.currentTimeMillis() + 25 * 3600_000L);
        assertTrue(SmartScreenHelper.canShowSmartScreenDialog(app, "WordBangChatApp"));
    }
}
