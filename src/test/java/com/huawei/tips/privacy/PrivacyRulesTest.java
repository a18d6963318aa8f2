/*
 * Tests for the privacy dialog counters, the privacy version stored for the app and the log of
 * privacy operations. Counters and version are linked: updatePrivacyVersion both stores the
 * current version and sets the show count to zero, so the order of calls inside each test matters.
 * The log test writes to a file in the app's files directory and checks how it rolls over once it
 * is full.
 */
package com.huawei.tips.privacy;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.tips.AppTestBase;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

public class PrivacyRulesTest extends AppTestBase {
    /** Shows and retries are counted apart; each passes its limit on the fourth. */
    @Test
    public void showAndRetryCountsHaveSeparateLimits() {
        for (int i = 0; i < 3; i++) {
            // hasExceededShowCount is false at counts 0, 1 and 2 and becomes true once the count
            // reaches 3.
            assertFalse(PrivacyDialogCounter.hasExceededShowCount(app));
            PrivacyDialogCounter.incrementShowCount(app);
        }
        assertTrue(PrivacyDialogCounter.hasExceededShowCount(app));
        // Retries have their own count, so three shows leave the retry check false until three
        // retries are added.
        assertFalse(PrivacyDialogCounter.hasExceededRetryCount(app));
        for (int i = 0; i < 3; i++) {
            PrivacyDialogCounter.incrementRetryCount(app);
        }
        assertTrue(PrivacyDialogCounter.hasExceededRetryCount(app));
        // Resetting shows leaves the retry count untouched, so the retry limit still holds.
        PrivacyDialogCounter.resetShowCount(app);
        assertFalse(PrivacyDialogCounter.hasExceededShowCount(app));
        assertTrue(PrivacyDialogCounter.hasExceededRetryCount(app));
    }

    /**
     * Outside China the version is 5, in China the manifest's; nothing saved counts as version 1.
     * Updating stores the version and restarts the show count.
     */
    @Test
    public void versionChangesUntilTheCurrentOneIsStored() {
        // With no area code set the version is 5; nothing is stored yet, so it counts as changed
        // until savePrivacyVersion stores it.
        assertEquals(5, PrivacyVersionUtils.getPrivacyVersion(app));
        assertTrue(PrivacyVersionUtils.isPrivacyVersionChanged(app));
        PrivacyVersionUtils.savePrivacyVersion(app);
        assertFalse(PrivacyVersionUtils.isPrivacyVersionChanged(app));

        // Area code 156 gives version 2 here, which differs from the stored 5, so the version is
        // changed again.
        prop("ro.product.area_code", "156");
        assertEquals(2, PrivacyVersionUtils.getPrivacyVersion(app));
        assertTrue(PrivacyVersionUtils.isPrivacyVersionChanged(app));
        // One show is counted first, so the zero checked after the update proves the count was
        // restarted.
        PrivacyDialogCounter.incrementShowCount(app);
        PrivacyVersionUtils.updatePrivacyVersion(app);
        assertFalse(PrivacyVersionUtils.isPrivacyVersionChanged(app));
        assertEquals(0, PrivacyDialogCounter.getPrivacyDialogShowCount(app));
    }

    /** The operation log keeps one JSON record a line; at 100 it moves to .bak and starts again. */
    @Test
    public void operationLogStartsAgainAfterHundredRecords() throws Exception {
        // With no area code set, records go to the file ending in _en.
        File log = new File(app.getFilesDir(), "privacy_operation_en");
        PrivacyVersionUtils.recordPrivacyOperation(app, true, true);
        PrivacyVersionUtils.recordPrivacyOperation(app, false, false);
        List<String> lines = Files.readAllLines(log.toPath(), UTF_8);
        assertEquals(2, lines.size());
        // A record holds the operation, a 14-digit time, the version (5 here) and the desc flag;
        // the first argument picks turnOn or turnOff, as the later (false, true) call gives
        // turnOff.
        assertTrue(lines.get(0), lines.get(0).matches(
            "\\{\"privacy_operation\":\"turnOn\",\"privacy_operation_time\":\"\\d{14}\","
                + "\"privacy_operation_version\":5,\"desc\":true}"));

        // Filling the log with 100 placeholder lines puts it at the limit, so the next record
        // moves all 100 to the .bak file and starts a fresh log holding only the new record.
        Files.write(log.toPath(), Collections.nCopies(100, "{}"), UTF_8);
        PrivacyVersionUtils.recordPrivacyOperation(app, false, true);
        assertEquals(100, Files.readAllLines(new File(log.getPath() + ".bak").toPath(), UTF_8).size());
        lines = Files.readAllLines(log.toPath(), UTF_8);
        assertEquals(1, lines.size());
        assertTrue(lines.get(0), lines.get(0).contains("\"turnOff\""));
    }
}
