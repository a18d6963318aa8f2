/*
 * Runs KnockShotDialog and AjNewDevSuggestDialog as Robolectric activities after allowTips has
 * enabled the tips switch and saved the privacy version. Each test builds the activity through
 * setup() and takes the AlertDialog it shows from ShadowDialog.getLatestDialog. It waits in loaded
 * until Lottie has handed over the composition, checks it by its first layer's name, then clicks
 * links and buttons and checks the started intent and that the activity finishes. The last test
 * feeds four invalid intents and expects each activity to finish without ever showing a dialog.
 */
package com.huawei.tips.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.huawei.tips.AppTestBase;
import com.huawei.tips.R;
import com.huawei.tips.common.ui.JumpActivity;
import com.huawei.tips.privacy.PrivacyVersionUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class LottieDialogsTest extends AppTestBase {
    /**
     * Runs before every test, so each dialog starts from a device where tips may be shown.
     */
    @Before
    public void allowTips() {
        secure("tips_privacy_switch", 1);
        PrivacyVersionUtils.savePrivacyVersion(app);
    }

    /** Lottie parses the asset on its own thread and hands the composition over on the main looper. */
    private static LottieAnimationView loaded(int id) throws InterruptedException {
        LottieAnimationView view = ShadowDialog.getLatestDialog().findViewById(id);
        // At most 500 rounds of 20 ms, about ten seconds, idling the main looper each round so the
        // posted composition can land. The view is returned even if it is still null, and the
        // caller's getComposition() then fails.
        for (int i = 0; i < 500 && view.getComposition() == null; i++) {
            idle();
            Thread.sleep(20);
        }
        return view;
    }

    /** On a tablet the pad animation loads; large font enlarges the title; the link and "known" work. */
    @Test
    public void knockShotDialogLoadsPadAnimationAndLinksToTips() throws Exception {
        // The tablet characteristic selects the pad animation, recognised below by its layer name
        // "knock pad".
        prop("ro.build.characteristics", "tablet");
        // With font scale 2 the display metrics scale sp, so the title should measure 20 sp under
        // those metrics, within half a pixel.
        RuntimeEnvironment.setFontScale(2f);
        KnockShotDialog activity = Robolectric.buildActivity(KnockShotDialog.class,
            new Intent(app, KnockShotDialog.class)).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

        assertEquals("knock pad", loaded(R.id.img_show).getComposition().getLayers().get(0).getName());
        TextView title = dialog.findViewById(R.id.title);
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
            app.getResources().getDisplayMetrics()), title.getTextSize(), 0.5f);
        TextView summary = dialog.findViewById(R.id.knuckle_screenshots_summary);
        // The learn-more link starts the JUMP_TO_TIPS action with recommendType "2".
        clickLink(summary, app.getString(R.string.wifi_brigde_share_learn_more));
        Intent tips = shadowOf(app).getNextStartedActivity();
        assertEquals("com.huawei.tips.JUMP_TO_TIPS", tips.getAction());
        assertEquals("2", tips.getStringExtra("recommendType"));

        // The positive button only finishes the activity; idle() lets that finish run before the
        // check.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    /** The animation plays three times, then the replay button shows and replays it; learn more jumps. */
    @Test
    public void newDeviceDialogReplaysAndLearnsMore() throws Exception {
        // Type "1" with this feature id is the valid combination; the last test shows that type
        // "2" or an unknown id yields no dialog.
        Intent intent = new Intent(app, AjNewDevSuggestDialog.class)
            .putExtra("recommendType", "1").putExtra("featureID", "SF-10044781_f301");
        AjNewDevSuggestDialog activity = Robolectric.buildActivity(AjNewDevSuggestDialog.class, intent)
            .setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.aj_new_dev_suggest_title),
            ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());

        LottieAnimationView animation = loaded(R.id.lottie_img);
        View replay = dialog.findViewById(R.id.img_replay);
        assertEquals("new device", animation.getComposition().getLayers().get(0).getName());
        animation.getDrawable().setVisible(true, false); // headless, the view is never drawn
        assertTrue(animation.isAnimating());
        assertEquals(View.GONE, replay.getVisibility());
        // Advancing the main looper clock by four seconds lets the three plays end, after which
        // the replay button is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(animation.isAnimating());
        assertEquals(View.VISIBLE, replay.getVisibility());

        // The click hides the replay button and starts the animation again.
        replay.performClick();
        assertEquals(View.GONE, replay.getVisibility());
        assertTrue(animation.isAnimating());

        // Here the positive button is learn more: it starts JumpActivity carrying the feature id
        // and finishes the dialog activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent jump = shadowOf(app).getNextStartedActivity();
        assertEquals(JumpActivity.class.getName(), jump.getComponent().getClassName());
        assertEquals("SF-10044781_f301", jump.getStringExtra("featureID"));
        assertTrue(activity.isFinishing());
    }

    /** Extras that do not unparcel, are missing, are not type one or name an unsupported feature: no dialog. */
    @Test
    public void newDeviceDialogFinishesOnInvalidExtras() {
        // A Bundle parcel is built by hand: one entry with key "x" whose value type cannot be
        // read, so the extras fail once the activity reads them.
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(16); // length of what follows the magic number
        parcel.writeInt(0x4C444E42); // a Java bundle
        parcel.writeInt(1);
        parcel.writeString("x");
        parcel.writeInt(-99); // no such value type
        // The parcel is rewound so createFromParcel reads from the length word onward.
        parcel.setDataPosition(0);
        Bundle broken = Bundle.CREATOR.createFromParcel(parcel);
        // One intent per case, in the order of the doc comment.
        Intent[] intents = {
            new Intent().replaceExtras(broken),
            new Intent(),
            new Intent().putExtra("recommendType", "2").putExtra("featureID", "SF-10044781_f301"),
            new Intent().putExtra("recommendType", "1").putExtra("featureID", "SF-10044781_f000"),
        };
        for (Intent intent : intents) {
            // setClass retargets each intent at the dialog activity before it is built.
            Activity activity = Robolectric.buildActivity(AjNewDevSuggestDialog.class,
                intent.setClass(app, AjNewDevSuggestDialog.class)).setup().get();
            assertTrue(activity.isFinishing());
        }
        // Across all four cases no dialog was ever shown.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
