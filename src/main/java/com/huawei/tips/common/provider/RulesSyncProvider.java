package com.huawei.tips.common.provider;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.core.content.FileProvider;

import com.huawei.tips.base.BaseApp;

import com.huawei.tips.base.cache.SharedPrefs;
import com.huawei.tips.base.util.CollectionUtils;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.common.report.ha.HaEvent;
import com.huawei.tips.common.report.ha.HaEventType;
import com.huawei.tips.base.util.TextUtils2;

import java.io.FileNotFoundException;

public class RulesSyncProvider extends FileProvider {
    @Override
    public final ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String uriPath = "";
        if (uri != null && !CollectionUtils.isEmpty(uri.getPathSegments()) && !CollectionUtils.isEmpty(uri.getPathSegments())) {
            // The last path segment carries the version; a null URI or one with no segments leaves
            // it empty.
            uriPath = uri.getPathSegments().get(uri.getPathSegments().size() - 1);
        }
        final long currVer = parseVersion(uriPath);
        // Read before the store below, so this is the previous sync's version; 0 without an app
        // instance or saved preferences.
        long lastVer = BaseApp.getApplication() != null
                ? SharedPrefs.getInstance(BaseApp.getApplication(), "shared_pref_file_name").map(sp -> sp.getLong("shared_pref_rules_sync_version_key")).orElse(0L)
                : 0L;

        onRuleVersionReceived(currVer);
        // Store the received rule version for the next sync.
        if (BaseApp.getApplication() != null) {
            SharedPrefs.getInstance(BaseApp.getApplication(), "shared_pref_file_name")
                    .ifPresent(sp -> sp.putLong("shared_pref_rules_sync_version_key", currVer));
        }
        LogUtils.info("receive sync rule " + "currVer=" + currVer + " lastVer=" + lastVer);
        // The version is already stored even if opening the file throws here.
        return super.openFile(uri, mode);
    }

    /**
     * The digits of the file name make the version, e.g. "Tips_rules_20230615.zip" gives 20230615.
     * A name without digits, or a number too long for a long, gives 0.
     */
    private static long parseVersion(String fileName) {
        String digits = fileName.replaceAll("[^0-9]", "");
        try {
            return TextUtils2.isEmpty(digits) ? 0L : Long.parseLong(digits);
        } catch (NumberFormatException e) {
            LogUtils.warn("rule version error");
            return 0L;
        }
    }

    /**
     * The HA event has no rule version field, so the version goes in its extParams.
     */
    private static void onRuleVersionReceived(long currVer) {
        HaEvent.builder()
                .type(HaEventType.RULES_SYNC_ACCESS)
                .extParams(String.valueOf(currVer))
                .build()
                .report();
    }
}
