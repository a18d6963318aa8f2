/*
 * Starts PrivacyPermDescActivity through its implicit action, limited to the app's own package.
 * Its dialog shows a visible title with the privacy_summary string and a "Got it" positive button.
 * Pressing that button dismisses the dialog and finishes the activity. start, dialog and press
 * come from ScreenTestBase.
 */
package com.huawei.tips.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.huawei.tips.R;

import org.junit.Test;

public class PrivacyPermDescActivityTest extends ScreenTestBase {
    /** Opened by its action it shows the description; "Got it" closes it. */
    @Test
    public void permissionDescriptionShowsAndClosesOnGotIt() throws Exception {
        PrivacyPermDescActivity activity = start(new Intent("com.huawei.tips.action.PERMISSION_DESCRIPTION_DIALOG")
            .setPackage(app.getPackageName()));
        TextView title = dialog().findViewById(R.id.title);
        assertTrue(title.isShown());
        assertEquals(app.getString(R.string.privacy_summary), title.getText().toString());
        assertEquals("Got it", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog().isShowing());
        assertTrue(activity.isFinishing());
    }
}
