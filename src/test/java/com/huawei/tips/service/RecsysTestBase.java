package com.huawei.tips.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;


import com.huawei.tips.AppTestBase;
import com.huawei.tips.privacy.PrivacyVersionUtils;
import com.huawei.tips.report.ds.DecisionReporter;

import org.junit.Before;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import recsys.decision.aidl.api.DecisionServiceStandIn;

/**
 * A device where tips may run (China, the agreed privacy version unchanged), with the Tips and
 * recsys apps installed and the recsys decision service served by its stand-in.
 */
public abstract class RecsysTestBase extends AppTestBase {
    protected final DecisionServiceStandIn decision = new DecisionServiceStandIn();

    @Before
    public void setUpDevice() throws Exception {
        prop("ro.product.area_code", "156");
        secure("tips_privacy_switch", 1);
        PrivacyVersionUtils.savePrivacyVersion(app);
        global("device_provisioned", 1);
        install("com.huawei.android.tips");
        install("com.huawei.recsys");
        // the app keeps the decision binding in a static that outlives a test
        Field connection = DecisionReporter.class.getDeclaredField("connection");
        connection.setAccessible(true);
        ((ServiceConnection) connection.get(DecisionReporter.getInstance())).onServiceDisconnected(null);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            new Intent("com.huawei.recsys.decision.action.BIND_DECISION_SERVICE").setPackage("com.huawei.recsys"),
            new ComponentName("com.huawei.recsys", DecisionServiceStandIn.class.getName()), decision);
    }

    /** The rest of the log lines of a tag (HwSuggest is the app's) that start with the given text. */
    protected static List<String> logged(String tag, String start) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg.substring(item.msg.indexOf('：') + 1))
            .filter(msg -> msg.startsWith(start)).map(msg -> msg.substring(start.length())).collect(Collectors.toList());
    }
}
