package com.huawei.tips.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import androidx.work.testing.WorkManagerTestInitHelper;

import com.huawei.tips.ITipsInterface;
import com.huawei.tips.common.ui.JumpActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class RecommendServiceTest extends RecsysTestBase {
    /** Bound by another app: onCreate, then onBind with the bind intent, as Android does. */
    private IBinder bind(String... extras) {
        // Extras come in key-value pairs: an odd count makes extras[i + 1] run past the end of the
        // array.
        Intent intent = new Intent(app, RecommendService.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // onBind is called directly on the created service, so the intent arrives there exactly as
        // built and its extras drive the task.
        return Robolectric.buildService(RecommendService.class, intent).create().get().onBind(intent);
    }

    /** A call through the binder as another process makes it: token, then the strings in order. */
    private static void call(IBinder binder, int code, String... args) throws Exception {
        Parcel data = Parcel.obtain();
        // The AIDL stub checks this descriptor before reading any arguments, and the strings must
        // follow the method's parameter order.
        data.writeInterfaceToken("com.huawei.tips.ITipsInterface");
        for (String arg : args) {
            data.writeString(arg);
        }
        // The reply parcel is never read, and flag 0 makes this an ordinary two-way call.
        binder.transact(code, data, Parcel.obtain(), 0);
    }

    /** Type 2 of the shipped feature: swing-shot work, then the tips notification in the device language. */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void recommendTipsBindPostsTipsNotification() throws Exception {
        // extra.__action selects the RecommendTips task; type "2" of this feature leads to the
        // swing-shot work.
        bind("extra.__action", "com.huawei.tips.RecommendTips", "recommendFeatureid", "SF-10044781_f301",
            "recommendType", "2", "recommendBizCategory", "screenshot");
        // The first drain lets the task enqueue SwingShotRecommend; the delay is then forced and
        // the second drain runs that work.
        drain();
        WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(work("SwingShotRecommend").get(0).getId());
        drain();

        Notification notification = shadowOf(app.getSystemService(NotificationManager.class))
            .getAllNotifications().get(0);
        // The zh-rCN qualifier is what makes the title and text come out in Chinese.
        assertEquals("用指关节截屏", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("用单指关节双击屏幕，即可截取整个屏幕。", notification.extras.getString(Notification.EXTRA_TEXT));
        Map<String, Object> event = decision.events.get(0);
        assertEquals("com.huawei.tips.intent.action.REC_RESULT", event.get("category"));
        assertEquals("success", event.get("result"));
        assertEquals("SF-10044781_f301", event.get("feature_id"));
    }

    /** showTip of type 1 opens the dialog through JumpActivity; reportEvent runs the same task. */
    @Test
    public void binderCallsRunTheRecommendTask() throws Exception {
        // A bind with no extras only yields the binder; the work here comes from the transactions.
        IBinder binder = bind();
        // Arguments in order: action, type, feature id, ext params, which come back below as the
        // JumpActivity extras.
        call(binder, ITipsInterface.TRANSACTION_showTip,
            "com.huawei.android.tips.ACTION_FEATURE_ID", "1", "SF-10044781_f301", "key=value");
        drain();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(JumpActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("SF-10044781_f301", started.getStringExtra("featureID"));
        assertEquals("1", started.getStringExtra("recommendType"));
        assertEquals("key=value", started.getStringExtra("recommendExtParams"));
        // A binder call gets "recommend" as jump source, whereas the bundle parser supplies
        // "third_dlg".
        assertEquals("recommend", started.getStringExtra("jump_source"));

        // a notification tip without a resource is reported as no_res
        call(binder, ITipsInterface.TRANSACTION_reportEvent, "com.huawei.android.tips", "2", "SF-1_f302");
        drain();
        // logged strips everything up to the prefix, leaving only the reported result.
        assertEquals(List.of("no_res"), logged("HwSuggest", "sendHaEvent:"));
        assertEquals("SF-1_f302", decision.events.get(0).get("feature_id"));
    }

    /** The area's bundled rules zip is copied, shared with recsys and its uri broadcast; other areas get nothing. */
    @Test
    public void queryRulesVersionUriSharesRulesFileWithRecsys() throws Exception {
        // Two binds, one per area: "japan" has no bundled rules, so only china should broadcast.
        bind("extra.__action", "com.huawei.tips.QueryRulesVersionUri", "recommendVersionArea", "japan");
        bind("extra.__action", "com.huawei.tips.QueryRulesVersionUri", "recommendVersionArea", "china");
        drain();

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("com.huawei.recsys", sent.get(0).getPackage());
        // The uri uses the app's FileProvider authority with the same relative path as the copied
        // file.
        assertEquals("content://com.huawei.tips.provider.fileprovider/rules/china/Tips_rules_20240601.zip",
            sent.get(0).getStringExtra("RulesFile"));
        try (InputStream asset = app.getAssets().open("rules/china/Tips_rules_20240601.zip")) {
            assertArrayEquals(asset.readAllBytes(),
                Files.readAllBytes(new File(app.getFilesDir(), "rules/china/Tips_rules_20240601.zip").toPath()));
        }
    }

    /** Each check the task makes, when it fails, reports its own error and stops. */
    @Test
    public void recommendTipsTaskReportsEachFailedCheck() throws Exception {
        // Each step below sets one failing condition and clears the previous one, so each call
        // stops at a single check. The expected list follows this order.
        IBinder binder = bind();
        prop("hw.scan_install_list", "/nonexistent/HwTips");
        global("device_provisioned", 0);
        call(binder, ITipsInterface.TRANSACTION_reportEvent, "p", "2", "SF-10044781_f301");
        drain();
        global("device_provisioned", 1);
        secure("tips_privacy_switch", 0);
        call(binder, ITipsInterface.TRANSACTION_reportEvent, "p", "2", "SF-10044781_f301");
        drain();
        secure("tips_privacy_switch", 1);
        shadowOf(app.getPackageManager()).removePackage("com.huawei.android.tips");
        call(binder, ITipsInterface.TRANSACTION_reportEvent, "p", "2", "SF-10044781_f301");
        drain();
        install("com.huawei.android.tips");
        // Type "3" is not one the task accepts, giving params_error.
        call(binder, ITipsInterface.TRANSACTION_reportEvent, "p", "3", "SF-10044781_f301");
        drain();
        // Notifications turned off for the app block a type 2 tip.
        prop("hw.notify_enabled.com.huawei.tips", "false");
        call(binder, ITipsInterface.TRANSACTION_reportEvent, "p", "2", "SF-10044781_f301");
        drain();
        // A full-screen app on top blocks a type 1 dialog tip.
        prop("hw.top_fullscreen", "true");
        call(binder, ITipsInterface.TRANSACTION_reportEvent, "p", "1", "SF-10044781_f301");
        drain();

        assertEquals(Arrays.asList("oobe", "tips_switch_off", "hw_tips_not_exist", "params_error",
            "hw_tips_switch_off", "dialog_not_allowed"), logged("HwSuggest", "sendHaEvent:"));
        // None of the failing calls went on to start an activity.
        assertTrue(shadowOf(app).getNextStartedActivity() == null);
    }
}
