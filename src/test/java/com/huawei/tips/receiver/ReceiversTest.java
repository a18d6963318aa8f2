package com.huawei.tips.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import androidx.work.testing.WorkManagerTestInitHelper;

import com.huawei.android.os.BuildEx;
import com.huawei.tips.AppTestBase;
import com.huawei.tips.privacy.PrivacyDialogCounter;
import com.huawei.tips.ui.KnockShotDialog;
import com.huawei.tips.ui.SmartScreenDialog;

import org.junit.Test;

public class ReceiversTest extends AppTestBase {
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private void highlight(String param) {
        app.sendBroadcast(new Intent("com.huawei.tips.HIGHLIGHT_FEATURES_REC").setPackage(app.getPackageName())
            .putExtra("EXTRA_REC_PARAM", param));
        idle();
    }

    /**
     * The knock highlight schedules the knock dialog work, which opens KnockShotDialog; a word
     * highlight opens SmartScreenDialog with its type; after a dialog showed, others wait a day.
     */
    @Test
    public void highlightOpensKnockAndSmartScreenDialogsOncePerDay() throws Exception {
        agreedDevice();
        install("com.huawei.android.tips");
        highlight("tips_smart_screenshot_support");
        WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(work("KnockDlg").get(0).getId());
        assertEquals(KnockShotDialog.class.getName(), nextStarted().getComponent().getClassName());

        highlight("ReadRemind");
        Intent dialog = nextStarted();
        assertEquals(SmartScreenDialog.class.getName(), dialog.getComponent().getClassName());
        assertEquals(3, dialog.getIntExtra("type_dialog", -1));

        SmartScreenHelper.setStartTime(app, System.currentTimeMillis() - 3600_000L);
        highlight("WordBangChatApp");
        assertNull(nextStarted());
        SmartScreenHelper.setStartTime(app, System.currentTimeMillis() - 90_000_000L);
        highlight("WordBangChatApp");
        assertEquals(2, nextStarted().getIntExtra("type_dialog", -1));
    }

    /**
     * Pre-boot restarts the show count and schedules self recommendation directly; boot below EMUI
     * 21 registers the knock rules, schedules the resource download and the self-recommend trigger.
     */
    @Test
    public void preBootAndBootScheduleTheirWork() throws Exception {
        prop("ro.product.area_code", "840");
        global(Settings.Global.DEVICE_PROVISIONED, 1);
        install("com.huawei.recsys");
        BuildEx.VERSION.EMUI_SDK_INT = 21;
        for (int i = 0; i < 3; i++) {
            PrivacyDialogCounter.incrementShowCount(app);
        }
        app.sendBroadcast(new Intent("android.intent.action.PRE_BOOT_COMPLETED").setPackage(app.getPackageName()));
        idle();
        // the count restarted, and the self-recommend work ran at once and counted its notification
        assertEquals(1, PrivacyDialogCounter.getPrivacyDialogShowCount(app));
        assertEquals(1, work("SelfRecommend").size());
        assertTrue(work("KnockRegister").isEmpty());

        BuildEx.VERSION.EMUI_SDK_INT = 18;
        agreedDevice();
        app.sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED").setPackage(app.getPackageName()));
        idle();
        assertEquals(1, work("KnockRegister").size());
        assertEquals(1, work("ResDownload").size());
        assertEquals(1, work("SelfRecommendTrigger").size());
    }
}
