/*
 * Unpacks a downloaded zip into the resource files directory through the FileFilter accept entry
 * point. accept hands the path to cleanupZipFile, which extracts it via unzipToCache and then
 * deletes the zip whatever the result. On success it also replaces the stored last-update record
 * with the current time.
 */
package com.huawei.tips.download.net;

import com.huawei.secure.android.common.util.SecurityCommonException;
import com.huawei.secure.android.common.util.d;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.base.util.TextUtils2;
import com.huawei.tips.common.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.time.Instant;

public class ZipCacheUnpacker implements FileFilter {
    /**
     * Deletion runs after extraction, so the zip is removed both when unzipping succeeds and when
     * it fails.
     */
    private static boolean cleanupZipFile(String zipPath) {
        boolean unzipped = unzipToCache(zipPath);
        try {
            LogUtils.info("zip cache failed deleted: " + new File(zipPath).delete());
        } catch (SecurityException e) {
            LogUtils.error("remove cached file failed with cause SecurityException!");
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
        // On success the stored prefs are cleared before update_time is written, as Instant's
        // ISO-8601 text in UTC.
        if (unzipped) {
            ResUpdater.loadLastSuccessUpdate().ifPresent(prefs -> {
                prefs.clear();
                prefs.putString("update_time", Instant.now().toString());
            });
        }
        return unzipped;
    }

    private static boolean unzipToCache(String zipPath) {
        boolean result = false;
        // An empty path returns false without touching the files directory.
        if (TextUtils2.isEmpty(zipPath)) {
            LogUtils.warn("file name is null");
            return false;
        }
        try {
            // Extracts into the canonical path of the resource files directory; any exception
            // leaves result false.
            result = d.k(zipPath, FileUtils.getResFilesDir().getCanonicalPath(), true);
        } catch (SecurityCommonException | IOException e) {
            LogUtils.error("notify res unzip failed: " + e.getClass().getName());
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
        LogUtils.info("Unzip result is : " + result);
        return result;
    }

    /**
     * checkSum is not used; the return value is the unzip result.
     */
    @Override
    public boolean accept(String filePath, String checkSum) {
        LogUtils.info("unZipAndCopyToCache start.");
        return cleanupZipFile(filePath);
    }
}
