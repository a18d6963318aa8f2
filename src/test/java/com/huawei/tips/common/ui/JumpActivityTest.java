/*
 * Drives JumpActivity under Robolectric. With Tips installed, the feature intent starts at once.
 * An action naming another app's package is not started. Without Tips, a recover dialog scans a
 * folder and then waits for an install broadcast or a timeout. open keeps the controller in a
 * field so a test can pause and resume the activity, and background steps are detected through
 * lines in ShadowLog.
 */
package com.huawei.tips.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.huawei.tips.AppTestBase;
import com.huawei.tips.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;

public class JumpActivityTest extends AppTestBase {
    /**
     * Installed together with FEATURE_ACTION, so that the feature intent resolves.
     */
    private static final String TIPS = "com.huawei.android.tips";

    private static final String FEATURE_ACTION = "com.huawei.android.tips.ACTION_FEATURE_ID";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Controller of the last open, kept so a test can pause and resume that activity.
     */
    private ActivityController<JumpActivity> controller;

    /**
     * Extras come as name, value pairs, so the count must be even. setup runs the activity through
     * create, start, resume and visible, so whatever those callbacks decide has already happened
     * when open returns.
     */
    private JumpActivity open(String... extras) {
        Intent intent = new Intent(app, JumpActivity.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        controller = Robolectric.buildActivity(JumpActivity.class, intent).setup();
        return controller.get();
    }

    private static boolean logged(String text) {
        // Searches every log line so far, of any tag or level, so a match logged earlier in the
        // test still counts.
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(text));
    }

    /** Clicks "restore" and waits for the scan, which runs on an AsyncTask thread. */
    private static Button restore(AlertDialog dialog) throws InterruptedException {
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.performClick();
        // The button is disabled at the click, before the scan reports back.
        assertFalse(button.isEnabled());
        // Up to 500 rounds of a 20 ms sleep followed by idle, about ten seconds, ending as soon as
        // a line containing 'restore:' is logged; if it never comes, the method still returns and
        // the caller's assertions fail.
        for (int i = 0; i < 500 && !logged("restore:"); i++) {
            Thread.sleep(20);
            idle();
        }
        return button;
    }

    /** With Tips installed the feature intent starts at once, with the ext params, and is reported. */
    @Test
    public void directLaunchStartsTipsFeatureAndReports() throws Exception {
        install(TIPS, FEATURE_ACTION);
        JumpActivity activity = open("featureID", "SF-10044781_f301", "jump_source", "recommend",
            "recommendExtParams", "key = value;bad");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FEATURE_ACTION, started.getAction());
        assertEquals(TIPS, started.getPackage());
        assertEquals("SF-10044781_f301", started.getStringExtra("featureId"));
        assertEquals("value", started.getStringExtra("key"));
        // The activity finishes once it has started Tips.
        assertTrue(activity.isFinishing());
        // reported as a success, whose error message is empty
        assertTrue(ShadowLog.getLogs().stream().anyMatch(item -> item.msg.endsWith("sendHaEvent:")));
    }

    /** A package that the caller names in the action is started only when it passes the check. */
    @Test
    public void namedThirdPartyPackageIsNotStarted() {
        ComponentName other = new ComponentName("com.example.app", "com.example.app.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter filter = new IntentFilter("com.example.ACTION");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The other app's activity answers com.example.ACTION in the default category, so the
        // action would resolve if the activity let it through.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, filter);
        JumpActivity activity = open("featureID", "f", "recommendType", "1", "jump_source", "notify",
            "action", "com.example.app/com.example.ACTION");
        // Nothing starts, although the action resolves, and the activity still finishes.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    /** No Tips: the recover dialog restores from the HM folder; only Tips' install broadcast releases it. */
    @Test
    public void restoreThenInstallBroadcastLaunchesTips() throws Exception {
        File folder = tmp.newFolder("HwTips_Hm");
        // The scan list property points at an existing HwTips_Hm folder; restoreFailures shows
        // that a missing folder makes the activity finish without a dialog.
        prop("hw.scan_install_list", folder.getPath());
        JumpActivity activity = open("featureID", "SF-10044781_f301");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.warn_message_text),
            ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // back from another screen: the same dialog, no second one
        controller.pause().resume();
        // The same dialog object, and a count of one, show that resuming reuses the dialog instead
        // of showing a second one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        Button button = restore(dialog);
        // The scan is logged with the folder path and the result true.
        assertTrue(logged("scanInstallApk " + folder.getPath() + ": true"));
        // While it waits for the install, the button shows the in-progress text.
        assertEquals(app.getString(R.string.recovery_text_ing), button.getText().toString());

        // Installing Tips does not start it by itself. The activity waits for ABILITY_ADDED whose
        // bundleName is the Tips package, and the broadcast for another bundle leaves it open.
        install(TIPS, FEATURE_ACTION);
        app.sendBroadcast(new Intent("common.event.ABILITY_ADDED").putExtra("bundleName", "com.other"));
        idle();
        assertFalse(activity.isFinishing());
        app.sendBroadcast(new Intent("common.event.ABILITY_ADDED").putExtra("bundleName", TIPS));
        idle();
        assertEquals(FEATURE_ACTION, shadowOf(app).getNextStartedActivity().getAction());
        // Exactly one feature intent is started.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    /** No restore folder: nothing shows. No install broadcast within 10 s: failure shown, retry offered. */
    @Test
    public void restoreFailures() throws Exception {
        // HwTips, unlike HwTips_Hm, is never created, so the folder does not exist.
        prop("hw.scan_install_list", new File(tmp.getRoot(), "HwTips").getPath());
        assertTrue(open("featureID", "SF-10044781_f301").isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        prop("hw.scan_install_list", tmp.newFolder("HwTips_Hm").getPath());
        JumpActivity activity = open("featureID", "SF-10044781_f301");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Button button = restore(dialog);
        // idleFor moves the main looper's clock 11 seconds ahead, past the 10-second wait, so the
        // timeout runs without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(app.getString(R.string.reinstall_hwtips_failed),
            ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // After the failure the button is enabled again with its first label, so restore can be
        // tried again, and the activity stays open.
        assertTrue(button.isEnabled());
        assertEquals(app.getString(R.string.recovery_text), button.getText().toString());
        assertFalse(activity.isFinishing());
    }
}
