/*
 * Tests for three content providers: search support checks, the privacy confirm switch and the
 * rules file served to recsys. Every request goes through the provider helper, which creates the
 * provider registered for an authority before its URI is used, then through the app's
 * ContentResolver. Settings, scheduled work, log lines and the app's files are read back
 * afterwards to show what each provider call changed.
 */
package com.huawei.tips.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.work.WorkInfo;

import com.huawei.android.os.BuildEx;
import com.huawei.tips.service.RecsysTestBase;
import com.huawei.tips.service.RulesFileHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

public class ProvidersTest extends RecsysTestBase {
    /** Providers are created when another app first asks for them, as Android does. */
    private Uri provider(String authority) {
        // The provider class name comes from the manifest entry the package manager resolves; a
        // class that cannot be loaded fails the test as an AssertionError.
        ProviderInfo info = app.getPackageManager().resolveContentProvider(authority, 0);
        try {
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return Uri.parse("content://" + authority);
    }

    private Bundle call(String authority, String method, Bundle extras) {
        // Goes through provider() on every call, so the provider exists before the method is sent;
        // the arg string is always null.
        return app.getContentResolver().call(provider(authority), method, null, extras);
    }

    /** Search support needs EMUI 18, the recsys app and the owner user; other methods get no answer. */
    @Test
    public void searchProviderAnswersIsSupport() {
        // At EMUI 18 the resource check answers true, while an unknown method name gets a null
        // Bundle back.
        BuildEx.VERSION.EMUI_SDK_INT = 18;
        assertTrue(call("com.huawei.tips.provider.search", "checkResIsSupportToSearch", null).getBoolean("IS_SUPPORT"));
        assertNull(call("com.huawei.tips.provider.search", "query", null));
        // Dropping to 17 makes the menu check answer false.
        BuildEx.VERSION.EMUI_SDK_INT = 17;
        assertFalse(call("com.huawei.tips.provider.search", "checkMenuIsSupportToShow", null).getBoolean("IS_SUPPORT"));
    }

    /** privacy_confirm 1 agrees and schedules the download, 0 refuses and cancels it, anything else only resets. */
    @Test
    public void switchProviderAppliesPrivacyConfirm() throws Exception {
        Bundle extras = new Bundle();
        // The switch starts at 0, so the change to 1 shows the confirm took effect.
        secure("tips_privacy_switch", 0);
        extras.putInt("confirm_result", 1);
        call("com.huawei.tips.provider.switch", "privacy_confirm", extras);
        assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), "tips_privacy_switch"));
        // Agreeing leaves the download work enqueued and writes a turnOn record to the _cn log.
        assertEquals(WorkInfo.State.ENQUEUED, work("ResDownload").get(0).getState());
        File record = new File(app.getFilesDir(), "privacy_operation_cn");
        assertTrue(Files.readString(record.toPath()).contains("\"privacy_operation\":\"turnOn\""));

        // The same extras object is reused, with only confirm_result changed.
        extras.putInt("confirm_result", 0);
        call("com.huawei.tips.provider.switch", "privacy_confirm", extras);
        assertEquals(0, Settings.Secure.getInt(app.getContentResolver(), "tips_privacy_switch"));
        // Refusing cancels the same work item, the first in the list, and appends a turnOff
        // record.
        assertEquals(WorkInfo.State.CANCELLED, work("ResDownload").get(0).getState());
        assertTrue(Files.readString(record.toPath()).contains("\"privacy_operation\":\"turnOff\""));

        extras.putInt("confirm_result", 7);
        call("com.huawei.tips.provider.switch", "privacy_confirm", extras);
        // A value of 7 leaves the switch at 0 and removes the operation log file.
        assertEquals(0, Settings.Secure.getInt(app.getContentResolver(), "tips_privacy_switch"));
        assertFalse(record.exists());
    }

    /** Recsys reads the shared rules file; the version in its name is kept for the next sync. */
    @Test
    public void rulesSyncProviderServesRulesFile() throws Exception {
        File rules = RulesFileHelper.getRulesFile(app, "china").get();
        Uri uri = Uri.withAppendedPath(provider("com.huawei.tips.provider.fileprovider"), "rules/china/" + rules.getName());
        // Reading the file twice through the provider counts as two syncs, and each read must
        // return the file's exact bytes.
        for (int sync = 0; sync < 2; sync++) {
            try (InputStream in = app.getContentResolver().openInputStream(uri)) {
                assertArrayEquals(Files.readAllBytes(rules.toPath()), in.readAllBytes());
            }
        }
        // The first sync logs lastVer 0; the second logs the version kept from the first, which
        // matches the version in the file name.
        assertEquals(List.of("currVer=20240601 lastVer=0", "currVer=20240601 lastVer=20240601"),
            logged("HwSuggest", "receive sync rule "));
        // a version received from recsys is not taken for the app version of the local copy
        Files.writeString(rules.toPath(), "local");
        // Fetching the rules file again must not overwrite it, so its content stays 'local'.
        RulesFileHelper.getRulesFile(app, "china");
        assertEquals("local", Files.readString(rules.toPath()));
    }
}
