/*
 * Robolectric tests for how incoming jump requests are read and carried out. The parse helper
 * turns alternating key and value strings into a Bundle and passes it to IntentParser.parseBundle,
 * so most assertions check the parser's defaults, trimming, action choice and length cap;
 * parseExtParams is checked on its plain string form. The target helper registers one component
 * per action in the shadow package manager, and the jumper test then checks which kind of
 * component IntentJumper starts. The shadow of the shared app records every started activity,
 * service and broadcast that the assertions read back.
 */
package com.huawei.tips.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.huawei.secure.android.common.intent.SafeBundle;
import com.huawei.secure.android.common.intent.SafeIntent;
import com.huawei.tips.AppTestBase;
import com.huawei.tips.common.utils.PackageUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

public class IntentJumpRulesTest extends AppTestBase {
    /**
     * Reads the arguments as key, value, key, value, so an odd count would index past the end at
     * extras[i + 1]; no arguments give an empty Bundle. An empty Optional from parseBundle becomes
     * null, which lets the first assertion check absence directly.
     */
    private static IntentParser parse(String... extras) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < extras.length; i += 2) {
            bundle.putString(extras[i], extras[i + 1]);
        }
        return IntentParser.parseBundle(new SafeBundle(bundle)).orElse(null);
    }

    /** Defaults (type 2, third_dlg) and the action a third-party dialog is given. */
    @Test
    public void parseBundleDefaultsAndResolvesTheAction() {
        assertNull(parse());
        // The feature ID arrives padded with spaces and comes back trimmed; type and jump source
        // are not passed, so the next values are the defaults, and the passed action is replaced
        // rather than kept.
        IntentParser byDefault = parse("featureID", " SF-1_f301 ", "action", "some.Action");
        assertEquals("SF-1_f301", byDefault.getFeatureId());
        assertEquals("2", byDefault.getType());
        assertEquals("third_dlg", byDefault.getJumpSource());
        assertEquals("com.huawei.android.tips.ACTION_FEATURE_ID", byDefault.getAction());
        // The default jump source counts as a direct launch; the notify case below is the
        // opposite.
        assertTrue(byDefault.isDirectLaunch());
        // A caller extra without a feature ID selects a different action.
        assertEquals("com.huawei.emuimanual.ACTION_VIEW_TIPS", parse("caller", "x").getAction());
        // The banner ID selects its own action only in this exact case: the lower-case spelling
        // below, with a lower-case action, falls back to the feature-ID action.
        assertEquals("com.huawei.android.tips.ACTION_JUMP_TO_NEW_BANNER",
            parse("featureID", "NewFeatureBanner").getAction());
        assertEquals("com.huawei.android.tips.ACTION_FEATURE_ID",
            parse("featureID", "newfeaturebanner", "action", "com.huawei.android.tips.action_feature_id").getAction());

        // The action here is 'pkg/act/x' followed by 2000 characters, 2009 in all, and the parser
        // cuts it to 1024.
        IntentParser notify = parse("featureID", "f", "recommendType", "1", "jump_source", "notify",
            "action", "pkg/act/x" + "y".repeat(2000));
        assertEquals(1024, notify.getAction().length());
        assertFalse(notify.isDirectLaunch());
        // toSafeIntent splits the action on '/', taking 'pkg' as the package and 'act' as the
        // action without the third segment, and recommendType 1 becomes the int extra named type.
        SafeIntent intent = notify.toSafeIntent();
        assertEquals("pkg", intent.getPackage());
        assertEquals("act", intent.getAction());
        assertEquals(1, intent.getIntExtra("type", 0));
    }

    /** key=value pairs separated by ';', values may hold '=', entries without '=' are skipped. */
    @Test
    public void extParamsParse() {
        // An empty string gives no result at all, not an empty bundle.
        assertFalse(IntentParser.parseExtParams("").isPresent());
        // Traced: 'a=1' sets a; ' b = x=y ' is trimmed and split at its first '=', so b is 'x=y';
        // the empty entry and 'c' are skipped; 'a=2' overwrites a, leaving two keys.
        Bundle params = IntentParser.parseExtParams("a=1; b = x=y ;;c;a=2").get().getBundle();
        assertEquals("2", params.getString("a"));
        assertEquals("x=y", params.getString("b"));
        assertEquals(2, params.size());
    }

    /** Package names are case-sensitive: a name that matches Tips' own in case alone is not signed by Tips. */
    @Test
    public void signedByTipsComparesNamesExactly() {
        // The app's own package passes the signature check in the test environment.
        assertTrue(PackageUtils.isSignedByTips(app, app.getPackageName()));
        assertFalse(PackageUtils.isSignedByTips(app, "com.huawei.Tips"));
    }

    /**
     * Names the component com.example.target.C plus the action and gives it a filter for that
     * action, as an activity or service only when asked but always as a receiver, so each
     * registered action resolves at least to a receiver and the jumper's order decides which kind
     * it uses.
     */
    private void target(String action, boolean activity, boolean service) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        IntentFilter filter = new IntentFilter(action);
        ComponentName component = new ComponentName("com.example.target", "com.example.target.C" + action);
        if (activity) {
            pm.addActivityIfNotPresent(component);
            pm.addIntentFilterForActivity(component, filter);
        }
        if (service) {
            pm.addServiceIfNotPresent(component);
            pm.addIntentFilterForService(component, filter);
        }
        pm.addReceiverIfNotPresent(component);
        pm.addIntentFilterForReceiver(component, filter);
    }

    /** An activity is tried first, then a service, then a receiver; the first that resolves is used. */
    @Test
    public void jumperTriesActivityThenServiceThenBroadcast() throws Exception {
        // The target package is installed as a system app before its components are added.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.target";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(app.getPackageManager()).installPackage(info);
        // A has an activity, service and receiver; B a service and receiver; C only a receiver; D
        // is never registered.
        target("A", true, true);
        target("B", false, true);
        target("C", false, false);

        // an activity start that fails (no new task from the app context) does not fall back
        assertFalse(IntentJumper.builder().setContext(app).setIntent(new Intent("A")).build().jump());
        assertNull(shadowOf(app).getNextStartedService());
        // With FLAG_ACTIVITY_NEW_TASK the same start succeeds, and the started intent carries the
        // target's package.
        assertTrue(IntentJumper.builder().setContext(app)
            .setIntent(new Intent("A").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).build().jump());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.target", started.getPackage());
        assertNull(shadowOf(app).getNextStartedService());

        // B has no activity, so its service is started and no broadcast follows.
        assertTrue(IntentJumper.builder().setContext(app).setIntent(new Intent("B")).build().jump());
        assertEquals("B", shadowOf(app).getNextStartedService().getAction());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        // C resolves only to a receiver, so it is broadcast and no activity starts.
        assertTrue(IntentJumper.builder().setContext(app).setIntent(new Intent("C")).build().jump());
        assertEquals("C", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertNull(shadowOf(app).getNextStartedActivity());

        // D matches nothing of any kind, so the jump reports failure.
        assertFalse(IntentJumper.builder().setContext(app).setIntent(new Intent("D")).build().jump());
    }
}
