package com.huawei.tips.common.provider;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.core.content.FileProvider;

import com.huawei.tips.base.BaseApp;

import util.CollectionUtils;
import helper.RuleVersionConsumer;
import helper.ValueExtractor;
import helper.VersionParser;
import prefs.SharedPrefHelper;
import log.SyncLogger;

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
        final long currVer = VersionParser.parseVersion(uriPath);
        // Read before the store below, so this is the previous sync's version; 0 without an app
        // instance or saved preferences.
        long lastVer = BaseApp.getInstance() != null
                ? (Long) SharedPrefHelper.getPreferences(BaseApp.getInstance(), "shared_pref_file_name").map(new ValueExtractor(6)).orElse(0L)
                : 0L;

        CollectionUtils.onRuleVersionReceived(BaseApp.getInstance(), currVer, lastVer);
        // Store the received rule version for the next sync.
        if (BaseApp.getInstance() != null) {
            SharedPrefHelper.getPreferences(BaseApp.getInstance(), "shared_pref_file_name")
                    .ifPresent(new RuleVersionConsumer(0, currVer));
        }
        SyncLogger.info("receive sync rule " + "currVer=" + currVer + " lastVer=" + lastVer);
        // The version is already stored even if opening the file throws here.
        return super.openFile(uri, mode);
    }
}
