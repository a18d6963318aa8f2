package com.huawei.tips;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.work.WorkInfo;

import com.huawei.tips.common.utils.SystemUtils;
import com.huawei.tips.privacy.PrivacyDialogCounter;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class MyAppStartJobTest extends AppTestBase {
    /**
     * A China owner who agreed to an older policy starts the app: the agreement is withdrawn and
     * recorded, the spent show count restarts, and the upgrade dialog is scheduled.
     */
    @Test
    public void startUnderNewPrivacyVersionWithdrawsAgreementAndSchedulesUpgrade() throws Exception {
        prop("ro.product.area_code", "156");
        secure("tips_privacy_switch", 1);
        for (int i = 0; i < 3; i++) {
            PrivacyDialogCounter.incrementShowCount(app);
        }
        ((MyApp) app).onCreate();

        assertFalse(SystemUtils.isPrivacyAgreed(app));
        String record = new String(Files.readAllBytes(new File(app.getFilesDir(), "privacy_operation_cn").toPath()), UTF_8);
        assertTrue(record, record.contains("\"privacy_operation\":\"turnOff\",")
            && record.contains("\"privacy_operation_version\":2,\"desc\":false"));
        assertEquals(0, PrivacyDialogCounter.getPrivacyDialogShowCount(app));
        assertEquals(WorkInfo.State.ENQUEUED, work("PrivacyUpgrade").get(0).getState());
        assertTrue(work("SelfRecommend").isEmpty());
    }
}
