/*
 * Checks the cloud for a newer tips resource package and fetches it when needed. shouldUpdate
 * posts the device's EMUI version to the tips service and compares the reply with the last applied
 * reply, kept as JSON in a local file. When the reply is newer it downloads the package from the
 * CDN URL, verifies the checksum and hands the file to the caller's filter. An update_time instant
 * in shared prefs is written only when no download is needed; isSupportQuery reads it to allow at
 * most one cloud query per day.
 */
package com.huawei.tips.download.net;

import android.app.Application;
import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.huawei.tips.base.BaseApp;
import com.huawei.tips.base.cache.SharedPrefs;
import com.huawei.tips.base.util.FileChecksum;
import com.huawei.tips.base.util.JsonUtils;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.base.util.TextUtils2;
import com.huawei.tips.config2.GrsManager;
import com.huawei.tips.common.data.bean.TotalSmartTipsReqBean;
import com.huawei.tips.common.data.bean.TotalSmartTipsRespBean;
import com.huawei.tips.common.data.bean.TotalSmartTipsZipRespBean;
import com.huawei.tips.common.utils.DeviceUtils;
import com.huawei.tips.common.utils.FileUtils;
import com.huawei.tips.common.utils.PackageUtils;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.Optional;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class ResUpdater implements UpdateStrategy {
    private CdnHttpClient getResService() {
        return CdnHttpClient.getInstance();
    }

    /**
     * Prefs store holding update_time as an ISO-8601 instant, written by shouldUpdate and read by
     * needQueryFromCloud; when SharedPrefs returns none, both sides skip it.
     */
    static Optional<SharedPrefs> loadLastSuccessUpdate() {
        return SharedPrefs.getInstance(BaseApp.getApplication(), "lastSuccessNotifyResUpdate");
    }

    /**
     * Returns true only when the file matches checkSum and the filter, if any, accepts it. A
     * checksum mismatch deletes the file, but a filter rejection leaves it in place. Any exception
     * counts as failure.
     */
    private boolean verifyDownload(File cacheFile, FileFilter allower, String checkSum) {
        try {
            if (!FileChecksum.verify(cacheFile, checkSum)) {
                LogUtils.info("Checksum not matched!");
                if (!cacheFile.delete()) {
                    LogUtils.warn("remove the temp file failed!");
                }
                return false;
            }

            // A null filter skips this step, so the checksum alone decides.
            if (allower != null && !allower.accept(cacheFile.getCanonicalPath(), checkSum)) {
                LogUtils.warn("download file reject by service");
                return false;
            }
        } catch (IOException e) {
            LogUtils.error("get downloaded cache file failed!");
            return false;
        } catch (Exception e) {
            LogUtils.logThrowable(e);
            return false;
        }
        return true;
    }

    // Queries the cloud at most once per 24 hours after the last successful update.
    private static boolean needQueryFromCloud() {
        boolean result = true;
        try {
            // When no time is stored, the default from TextUtils2.empty() goes to Instant.parse.
            // Any parse failure is caught and leaves result true, so the cloud is queried.
            String lastUpdateStr = loadLastSuccessUpdate().map(data -> data.getString("update_time", TextUtils2.empty()))
                    .orElse(TextUtils2.empty());
            LogUtils.info("lastUpdateStr: " + lastUpdateStr);
            Instant lastUpdateTime = Instant.parse(lastUpdateStr);
            if (lastUpdateTime == null) {
                return true;
            }
            // Example: a last update at 10:00 gives true only after 10:00 the next day; at exactly
            // 24 hours isBefore is still false.
            result = (lastUpdateTime.plus(Duration.ofDays(1L)).isBefore(Instant.now()));
        } catch (DateTimeParseException | ClassCastException e) {
            LogUtils.error("isNeedQueryFromCloud: " + e.getClass().getName());
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
        if (!result) {
            LogUtils.warn("last update is no more than 24 hours!");
        }
        return result;
    }

    /**
     * Compares the reply with the stored one. It returns false when the checksum or CDN URL is
     * missing, when the checksum equals the stored one, or when the time is not strictly later. It
     * returns true when the time is later or when the stored file is missing, unreadable or
     * unparsable.
     */
    private boolean needDownload(TotalSmartTipsRespBean respBean) {
        if (respBean == null || TextUtils.isEmpty(respBean.getCheckSum())) {
            LogUtils.warn("Parameter exception");
            return false;
        }

        if (TextUtils.isEmpty(respBean.getCdnUrl())) {
            LogUtils.warn("remote file not uploaded, no need to update!");
            return false;
        }

        // A missing record file makes Okio.source throw FileNotFoundException, an IOException,
        // which ends in true.
        try (BufferedSource source = Okio.buffer(Okio.source(FileUtils.getLastSuccessNotifyFile()))) {

            Optional<TotalSmartTipsRespBean> lastRespBean = JsonUtils.fromJson(source.readUtf8(),
                    TotalSmartTipsRespBean.class);

            if (!lastRespBean.isPresent()) {
                LogUtils.warn("lastResp error");
                return true;
            }
            TotalSmartTipsRespBean lastResp = lastRespBean.get();
            if (respBean.getCheckSum().equals(lastResp.getCheckSum())) {
                LogUtils.warn("checksum of remote file is the same with last updated file!");
                return false;
            }

            // A missing updateTime reads as epoch 0 through the getter, so such a reply is never
            // newer than any stored reply.
            if (respBean.getUpdateTime().after(lastResp.getUpdateTime())) {
                return true;
            }

            LogUtils.warn("to be download file not newer than local file, last modify time: " + lastResp.getUpdateTime()
                    + ", remote modify time: " + respBean.getUpdateTime());
            return false;
        } catch (IOException | JsonSyntaxException | JsonIOException e) {
            LogUtils.error("last update status config file read failed: " + e.getClass().getName());
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
        return true;
    }

    /**
     * Gate checked before shouldUpdate. It needs a created application, DeviceUtils.canRunTips,
     * the com.huawei.recsys package installed, and more than a day since the recorded update_time.
     */
    public static boolean isSupportQuery() {
        LogUtils.info("isSupportQueryRes check");

        Application app = BaseApp.getApplication();
        if (app == null) {
            LogUtils.warn("app not created!");
            return false;
        }

        if (!DeviceUtils.canRunTips(app)) {
            LogUtils.warn("smartLearn switch or smart tips switch is closed");
            return false;
        }

        if (!PackageUtils.isPackageInstalled(app, "com.huawei.recsys")) {
            LogUtils.warn("recsys not exist!");
            return false;
        }

        return needQueryFromCloud();
    }

    /**
     * Returns false only when the query fails, the download fails or the file is rejected. When
     * nothing new is needed it stamps update_time and returns true, which starts the 24-hour wait.
     * The download path leaves update_time untouched.
     */
    @Override
    public boolean shouldUpdate(final FileFilter allower) {
        HttpResponse<TotalSmartTipsRespBean> response = queryCloudInfo();

        if (!response.isSuccess() || response.getData() == null) {
            return false;
        }

        TotalSmartTipsRespBean respBean = response.getData();

        if (!needDownload(respBean)) {
            loadLastSuccessUpdate().ifPresent(data -> {
                data.enableApply();
                data.putString("update_time", Instant.now().toString());
            });
            LogUtils.info("remote file same as local or not newer, no need to update!");
            return true;
        }

        // Downloads into FileUtils.getResCacheDir(); the returned bean carries the cache file
        // checked next.
        HttpResponse<TotalSmartTipsZipRespBean> downloadResponse = getResService().downloadFile(respBean.getCdnUrl(), FileUtils.getResCacheDir());
        if (!downloadResponse.isSuccess() || downloadResponse.getData() == null) {
            LogUtils.warn("res download execute failed!");
            return false;
        }

        TotalSmartTipsZipRespBean downloadBean = downloadResponse.getData();

        // The caller's filter sees the file only after its checksum matches the reply's.
        if (!verifyDownload(downloadBean.getCacheFile(), allower, respBean.getCheckSum())) {
            return false;
        }

        // Remember the applied remote state for the next comparison.
        // A write failure is only logged and the update still reports true. The next comparison
        // may then use an older recorded reply.
        try (BufferedSink sink = Okio.buffer(Okio.sink(FileUtils.getLastSuccessNotifyFile()))) {
            sink.writeUtf8(JsonUtils.toJson(respBean));
        } catch (IOException | JsonIOException e) {
            LogUtils.error("store update status file maybe failed " + e.getClass().getName());
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
        return true;
    }

    /**
     * Base URL from GrsManager, or TextUtils2.empty() when no instance is available.
     */
    public String getHostUrl() {
        return GrsManager.getInstance().map(GrsManager::getTipsUrl).orElse(TextUtils2.empty());
    }

    /**
     * Posts the EMUI version as JSON with a fresh request id and maps the reply to
     * TotalSmartTipsRespBean. shouldUpdate detects failure through isSuccess and getData.
     */
    public HttpResponse<TotalSmartTipsRespBean> queryCloudInfo() {
        TotalSmartTipsReqBean reqBean = new TotalSmartTipsReqBean(DeviceUtils.getEmuiVersion());
        return getResService().postJson(getHostUrl() + "/emui-tips-service/query/v1/getTotalSmartTips",
                JsonUtils.toJson(reqBean), RequestIdGenerator.generateDefaultRequestId(),
                TotalSmartTipsRespBean.class);
    }
}
