package com.huawei.tips.ui;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.huawei.tips.AppTestBase;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/**
 * The privacy screens as Android starts them, with the dialog and link clicks a user makes.
 */
public abstract class ScreenTestBase extends AppTestBase {
    /** The last screen started, to drive its life cycle further. */
    protected ActivityController<? extends Activity> controller;

    /** Resolves an implicit intent of this package the way Android does, then starts that activity. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T start(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            assertNotNull("no activity for " + intent, info);
            intent.setClassName(app, info.activityInfo.name);
        }
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> started = Robolectric.buildActivity(type, intent).setup();
        controller = started;
        return started.get();
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected int tipsSwitch() {
        return android.provider.Settings.Secure.getInt(app.getContentResolver(), "tips_privacy_switch", 0);
    }
}
