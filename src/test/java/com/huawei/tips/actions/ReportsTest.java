package com.huawei.tips.actions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.huawei.android.os.BuildEx;
import com.huawei.tips.service.RecommendService;
import com.huawei.tips.service.RecsysTestBase;
import com.huawei.tips.ui.SmartScreenDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ReportsTest extends RecsysTestBase {
    /** Decision events and the highlight reach the recsys app; HiEvents reach the event log. */
    @Test
    public void reportsReachRecsysAndEventLog() throws Exception {
        Intent bind = new Intent(app, RecommendService.class).putExtra("extra.__action", "com.huawei.tips.RecommendTips")
            .putExtra("recommendFeatureid", "SF-2_f302").putExtra("recommendType", "5")
            .putExtra("recommendBizCategory", "card");
        // onBind is called directly after create, as a bind from another app would cause; drain
        // lets the report finish before the first event is read.
        Robolectric.buildService(RecommendService.class, bind).create().get().onBind(bind);
        drain();
        // Type 5 is expected to be reported as notify, with an empty id and the result no_res.
        assertEquals(Map.of("feature_id", "SF-2_f302", "type", "notify", "bizCategory", "card", "result", "no_res",
            "id", "", "category", "com.huawei.tips.intent.action.REC_RESULT"), decision.events.get(0));

        // older EMUI: the shown dialog's event goes through Reporter; EMUI 25: "Got it" goes through HiViewEx
        BuildEx.VERSION.EMUI_SDK_INT = 0;
        // The version is 0 while the dialog is set up and 25 before its button is clicked, so both
        // reporting paths run in this one test.
        Robolectric.buildActivity(SmartScreenDialog.class, new Intent(app, SmartScreenDialog.class)
            .putExtra("type_dialog", 2)).setup();
        BuildEx.VERSION.EMUI_SDK_INT = 25;
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        drain();

        // The highlight must be the first broadcast of the test.
        Intent highlight = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.huawei.recsys.alarm.HIGHLIGHT_FEATURES_REC", highlight.getAction());
        assertEquals("com.huawei.recsys", highlight.getPackage());
        assertEquals("WordBangChatApp", highlight.getStringExtra("eventItem"));
        assertEquals("Recommended", highlight.getStringExtra("eventOperator"));
        assertEquals(Map.of("id", "", "category", "com.huawei.tips.intent.action.DlgRecommend"), decision.events.get(1));
        // The first word of each logged event message is its id; both ids must appear, once each
        // and in this order.
        assertEquals(List.of("990050008", "990050009"), logged("HiView", "event ").stream()
            .map(msg -> msg.split(" ")[0]).collect(Collectors.toList()));
    }
}
