/*
 * Tracks which privacy-policy version was last accepted and keeps a log of privacy turn-on and
 * turn-off events. The current version is 5 outside the Chinese region and, inside it, the integer
 * part of a float from the tips application's metadata; the stored version lives in shared
 * preferences and defaults to 1. isPrivacyVersionChanged compares the two, and
 * updatePrivacyVersion stores the current one, resets the dialog show count and cancels the
 * upgrade schedule. Each operation is appended as one JSON line to a per-region file in the app's
 * files directory, which rolls over to a .bak file at 100 lines.
 */
package com.huawei.tips.privacy;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.huawei.tips.base.cache.SharedPrefs;
import com.huawei.tips.base.util.JsonUtils;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.common.utils.FileUtils;
import com.huawei.tips.common.utils.PackageUtils;
import com.huawei.tips.common.utils.SystemUtils;
import com.huawei.tips.receiver.PrivacyUpgradeScheduler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Optional;

import lombok.Builder;
import lombok.ToString;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class PrivacyVersionUtils {
    /**
     * 获取应用当前的隐私协议版本.
     *
     * @return 协议版本
     */
    public static int getPrivacyVersion(final Context context) {
        // Outside the Chinese region the metadata is not read.
        if (!SystemUtils.isChinaRegion()) {
            return getDefaultPrivacyVersion();
        }
        return getApkPrivacyVersion(context);
    }

    /**
     * 获取上一次保存的协议版本，默认是1.
     *
     * @return 版本号
     */
    private static int getLastPrivacyVersion(final Context context) {
        // The version is stored as an int, so the Float default is truncated to 1.
        final Float defaultVersion = Float.valueOf(1.0f);
        return SharedPrefs.getInstance(context, "shared_pref_file_name")
            .map(prefs -> prefs.getInt("shared_pref_privacy_version_key", defaultVersion.intValue()))
            .orElse(defaultVersion.intValue());
    }

    @Builder
    @ToString
    private static class PrivacyOperationRecord {
        /** 操作类型：turnOn或turnOff. */
        @SerializedName("privacy_operation")
        private String type;

        /** 操作日期，格式为yyyyMMddHHmmss. */
        @SerializedName("privacy_operation_time")
        private String time;

        /** 更新到的协议版本号. */
        @SerializedName("privacy_operation_version")
        private int version;

        /** 是否为用户操作. */
        @SerializedName("desc")
        private boolean isUserOperated;

        PrivacyOperationRecord(final String type, final String time,
                               final int version, final boolean isUserOperated) {
            this.type = type;
            this.time = time;
            this.version = version;
            this.isUserOperated = isUserOperated;
        }
    }

    /**
     * 构建隐私协议操作记录.
     *
     * @return 操作记录
     */
    private static PrivacyOperationRecord buildOperationRecord(final int privacyVersion,
                                                               final boolean isEnable,
                                                               final boolean isUserOperated) {
        // Locale.ENGLISH keeps the 14 digits, year through second, in ASCII; the time is in the
        // device's default time zone.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        return PrivacyOperationRecord.builder()
            .type(isEnable
                ? "turnOn"
                : "turnOff")
            .time(sdf.format(new Date()))
            .version(privacyVersion)
            .isUserOperated(isUserOperated)
            .build();
    }

    private static Optional<File> getPrivacyOperationFile(final Context context) {
        try {
            // Separate files per region keep the two regions' records apart.
            final File file = new File(context.getFilesDir(), SystemUtils.isChinaRegion()
                ? "privacy_operation_cn" : "privacy_operation_en");
            // An existing file is reused, otherwise an empty one is created; creation failure or
            // any exception gives an empty Optional and the record is dropped.
            if (file.exists() || file.createNewFile()) {
                return Optional.ofNullable(file);
            } else {
                LogUtils.warn("create file error!");
            }
        } catch (IOException exception) {
            LogUtils.error("getPrivacyOperationFile create file error!");
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
        return Optional.empty();
    }

    private static int getApkPrivacyVersion(final Context context) {
        // Missing application info, metadata or key all give 1.0; intValue truncates, e.g. 2.9
        // becomes 2.
        return PackageUtils.getTipsApplicationInfo(context).map(info -> info.metaData)
            .map(bundle -> bundle.getFloat("enhance_smart_tips_version", 1.0f))
            .orElse(1.0f).intValue();
    }

    public static boolean isPrivacyVersionChanged(final Context context) {
        if (context == null) {
            LogUtils.warn("isPrivacyVersionChanged: context is null");
            // Without a context the version is reported as changed.
            return true;
        }
        final int lastPrivacyVersion = getLastPrivacyVersion(context);
        final int apkPrivacyVersion = getPrivacyVersion(context);
        LogUtils.info("lastPrivacyVersion:" + lastPrivacyVersion + " apkPrivacyVersion:" + apkPrivacyVersion);
        // Example outside the region on first run: stored default 1, current 5, so true until
        // savePrivacyVersion writes 5.
        return lastPrivacyVersion != apkPrivacyVersion;
    }

    /**
     * 保存用户的隐私协议操作记录，并以当前的协议版本去保存.
     *
     * @param context 上下文
     * @param isEnable 是否允许
     * @param userOperated 是否是用户操作
     */
    public static void recordPrivacyOperation(final Context context,
                                              final boolean isEnable, final boolean userOperated) {
        if (context == null) {
            LogUtils.warn("recordPrivacyOperation: context is null");
            return;
        }
        final int privacyVersion = getPrivacyVersion(context);
        final PrivacyOperationRecord record = buildOperationRecord(privacyVersion, isEnable, userOperated);
        // The record is written only if the file exists or could be created.
        getPrivacyOperationFile(context).ifPresent(file -> appendOperationRecord(file, record));
    }

    /**
     * 保存应用当前的隐私协议版本.
     *
     * @param context context
     */
    public static void savePrivacyVersion(final Context context) {
        if (context == null) {
            LogUtils.warn("setPrivacyVersion:context is null");
            return;
        }
        int curVer = getPrivacyVersion(context);
        SharedPrefs.getInstance(context, "shared_pref_file_name")
            .ifPresent(prefs -> prefs.putInt("shared_pref_privacy_version_key", curVer));
    }

    /**
     * 更新记录的隐私协议版本与重置弹框展示次数.
     */
    public static void updatePrivacyVersion(final Context context) {
        if (context == null) {
            return;
        }
        savePrivacyVersion(context);
        // Resetting the show count clears the limit checked by hasExceededShowCount.
        PrivacyDialogCounter.resetShowCount(context);
        PrivacyUpgradeScheduler.cancelPrivacyUpgrade(context);
    }

    private static void appendOperationRecord(final File privacyOperationRecordFile,
                                              final PrivacyOperationRecord record) {
        // The whole file is read into memory so it can be rewritten with the new record at the
        // end.
        final StringBuilder sb = new StringBuilder(524288);
        int count = 0;
        try (BufferedSource source = Okio.buffer(Okio.source(privacyOperationRecordFile))) {
            String privacyOperationStr;
            while ((privacyOperationStr = source.readUtf8Line()) != null) {
                // Every line read, including a last one written without a separator, gets a
                // separator here, so records end up one per line.
                sb.append(privacyOperationStr).append(System.lineSeparator());
                count++;
            }
        } catch (FileNotFoundException e) {

            LogUtils.error("file not found!");
        } catch (Exception e) {

            LogUtils.logThrowable(e);
        }
        // 最多存储100条记录
        if (count >= 100) {
            try {
                FileUtils.renameFile(privacyOperationRecordFile, new File(privacyOperationRecordFile.getCanonicalFile() + ".bak"));
            } catch (IOException | SecurityException e) {

                LogUtils.error("get file path failed");
            } catch (Exception e) {

                LogUtils.logThrowable(e);
            }
            sb.delete(0, sb.length());
        } //新建保存数据
        // The new record goes at the end without a trailing separator; the next append's read adds
        // it.
        sb.append(JsonUtils.toJson(record));
        // The sink rewrites the file with the full buffer rather than appending to it.
        try (BufferedSink sink = Okio.buffer(Okio.sink(privacyOperationRecordFile))) {
            sink.writeUtf8(sb.toString());
        } catch (IOException e) {

            LogUtils.error("get file path failed");
        } catch (Exception e) {

            LogUtils.logThrowable(e);
        }
    }

    private static int getDefaultPrivacyVersion() {
        return 5;
    }
}
