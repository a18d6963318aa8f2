package com.huawei.tips.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.testing.TestListenableWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.huawei.android.os.BuildEx;
import com.huawei.tips.AppTestBase;
import com.huawei.tips.privacy.PrivacyDialogCounter;
import com.huawei.tips.privacy.PrivacyVersionUtils;
import com.huawei.tips.ui.PrivacyUpgradeDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import recsys.sdk.client.RecSysClient;

import java.util.List;

public class WorksTest extends AppTestBase {
    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private ListenableWorker.Result run(Class<? extends ListenableWorker> work, Data input) throws Exception {
        return TestListenableWorkerBuilder.from(app, work).setInputData(input).build().startWork().get();
    }

    /** The scheduled upgrade work opens PrivacyUpgradeDialog when its delay is met on the home screen. */
    @Test
    public void privacyUpgradeWorkOpensDialog() throws Exception {
        prop("ro.product.area_code", "156");
        global(Settings.Global.DEVICE_PROVISIONED, 1);
        atHome(app);
        PrivacyUpgradeScheduler.schedulePrivacyUpgrade(app);
        WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(work("PrivacyUpgrade").get(0).getId());
        assertEquals(PrivacyUpgradeDialog.class.getName(),
            shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, PrivacyDialogCounter.getPrivacyDialogShowCount(app));
    }

    /** While the dialog is blocked the work retries three times, then cancels the upgrade. */
    @Test
    public void blockedPrivacyUpgradeRetriesThreeTimesThenCancels() throws Exception {
        prop("ro.product.area_code", "156");
        PrivacyUpgradeScheduler.schedulePrivacyUpgrade(app);
        for (int i = 0; i < 3; i++) {
            assertEquals(ListenableWorker.Result.retry(), run(PrivacyUpgradeWork.class, Data.EMPTY));
        }
        assertEquals(ListenableWorker.Result.success(), run(PrivacyUpgradeWork.class, Data.EMPTY));
        assertEquals(WorkInfo.State.CANCELLED, work("PrivacyUpgrade").get(0).getState());
        assertNull(shadowOf(app).getNextStartedActivity());
        // the retry count restarted with the cancel
        assertEquals(ListenableWorker.Result.retry(), run(PrivacyUpgradeWork.class, Data.EMPTY));
    }

    /**
     * The first-boot trigger hands over to the daily self-recommend work, which posts notification 6
     * on privacy_tips; its third one stores the privacy version, after which the work cancels itself.
     */
    @Test
    public void selfRecommendTriggerAndWorkNotifyThreeTimes() throws Exception {
        prop("ro.product.area_code", "840");
        global(Settings.Global.DEVICE_PROVISIONED, 1);
        install("com.huawei.recsys");
        BuildEx.VERSION.EMUI_SDK_INT = 18;
        SelfRecommendTriggerScheduler.scheduleSelfRecommendTrigger(app);
        WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(work("SelfRecommendTrigger").get(0).getId());
        assertEquals(WorkInfo.State.CANCELLED, work("SelfRecommendTrigger").get(0).getState());
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(6);
        assertEquals("privacy_tips", notification.getChannelId());

        for (int i = 0; i < 2; i++) {
            WorkManagerTestInitHelper.getTestDriver(app).setPeriodDelayMet(work("SelfRecommend").get(0).getId());
        }
        assertFalse(PrivacyVersionUtils.isPrivacyVersionChanged(app));
        WorkManagerTestInitHelper.getTestDriver(app).setPeriodDelayMet(work("SelfRecommend").get(0).getId());
        assertEquals(WorkInfo.State.CANCELLED, work("SelfRecommend").get(0).getState());
    }

    /**
     * With recsys installed, the work binds the client and on connecting registers rules.json
     * (unless an earlier run of this process already did), after which the client has rules.
     */
    @Test
    public void knockRegisterWorkRegistersBundledRules() throws Exception {
        install("com.huawei.recsys");
        KnockRegisterScheduler.scheduleKnockRegister(app);
        idle();
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.endsWith("onConnect")));
        assertEquals(0, RecSysClient.getInstance().register("tips", null, 0));
    }

    private Data swingShot() {
        return new Data.Builder().putString("json_params", "{\"featureId\":\"SF-10044781_f301\",\"type\":\"2\"}").build();
    }

    /** The swing-shot tip becomes a tips notification once Tips may run, in the device language. */
    @Test
    public void swingShotWorkPostsTipsNotification() throws Exception {
        run(SwingShotRecommendWork.class, swingShot());
        assertTrue(notifications().isEmpty());
        agreedDevice();
        run(SwingShotRecommendWork.class, swingShot());
        Notification notification = notifications().get(0);
        assertEquals("tips", notification.getChannelId());
        assertEquals("Take a screenshot with your knuckle", notification.extras.getString(Notification.EXTRA_TITLE));
    }
}
