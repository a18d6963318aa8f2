/*
 * Sends analytics events through the HiAnalytics SDK instance registered under the tag
 * "HwSmartSuggestion". The single instance loads the event field table when it is created. init
 * asks GrsManager for the collection URL, at most once per process, through an atomic flag. When
 * the callback delivers a non-empty URL, the SDK instance is built with that URL for both
 * operation and maintenance data, and cached events of both types are flushed. onEvent forwards an
 * event only once that instance exists; until then, events are dropped.
 */
package com.huawei.tips.common.report.ha;

import com.huawei.hianalytics.process.HiAnalyticsConfig;
import com.huawei.hianalytics.process.HiAnalyticsInstance;
import com.huawei.hianalytics.process.HiAnalyticsManager;
import com.huawei.tips.base.BaseApp;
import com.huawei.tips.base.util.CollectionUtils;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.base.util.TextUtils2;
import com.huawei.tips.config2.GrsManager;

import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Ha reporter
 */
public class HaReporter {
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Report type
     */
    public enum ReportType {
        OPERATE(0),
        MAINTENANCE(1);

        private int id;

        ReportType(int id) {
            this.id = id;
        }

        /**
         * This id is passed to the SDK as the report type: 0 for OPERATE, 1 for MAINTENANCE.
         */
        public int getId() {
            return id;
        }
    }

    private Optional<HiAnalyticsInstance> getAnalyticsInstance() {
        // Empty until initSdk has registered the tag, so callers use ifPresent and do nothing
        // before setup.
        return Optional.ofNullable(HiAnalyticsManager.getInstanceByTag("HwSmartSuggestion"));
    }

    public static HaReporter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private HaReporter() {
        HaFieldUtils.reloadFields();
    }

    private static void initSdk(String url) {
        // Both configurations share the same URL and the same disabled options. Only their role,
        // maintenance or operation, differs.
        HiAnalyticsConfig maintConf = new HiAnalyticsConfig.Builder().setCollectURL(url).setEnableMccMnc(false).setEnableSession(false).setEnableUUID(false).build();
        HiAnalyticsConfig operConf = new HiAnalyticsConfig.Builder().setCollectURL(url).setEnableMccMnc(false).setEnableSession(false).setEnableUUID(false).build();

        new HiAnalyticsInstance
            .Builder(BaseApp.getApplication())
            .setMaintConf(maintConf)
            .setOperConf(operConf)
            .refresh("HwSmartSuggestion");
    }

    private void subscribeConfig(GrsManager grsManager) {
        grsManager.queryAnalyticsUrl(this::onConfigUrl);
    }

    private void applyCollectUrl(String url) {
        initSdk(url);
        reportCached();
    }

    private void onConfigUrl(String url) {
        // A null or empty URL is ignored and leaves the SDK uninitialised. The flag in init is
        // already set, so init will not ask again.
        Optional.ofNullable(url).filter(s -> !TextUtils2.isEmpty(s)).ifPresent(this::applyCollectUrl);
    }

    /**
     * Reports the cached events of both report types.
     */
    private void reportCached() {
        getAnalyticsInstance().ifPresent(instance -> {
            instance.onReport(ReportType.OPERATE.getId());
            instance.onReport(ReportType.MAINTENANCE.getId());
        });
    }

    /**
     * Initialize the SDK.
     */
    public void init() {
        LogUtils.info("init");
        if (getAnalyticsInstance().isPresent()) {
            LogUtils.warn("HwSmartSuggestion");
            return;
        }

        // compareAndSet makes only the first caller subscribe, even when several threads call init
        // at once.
        if (initialized.compareAndSet(false, true)) {
            GrsManager.getInstance().ifPresent(this::subscribeConfig);
        }
    }

    public void onEvent(ReportType type, String event, LinkedHashMap<String, String> extras) {
        LogUtils.info("type: " + type + ", event: " + event + ", extras empty:" + CollectionUtils.isEmpty(extras));
        // Events with no extras are rejected, not sent with an empty map.
        if (Objects.isNull(type) || TextUtils2.isEmpty(event) || CollectionUtils.isEmpty(extras)) {
            LogUtils.warn("onEvent null param");
            return;
        }
        getAnalyticsInstance().ifPresent(instance -> instance.onEvent(type.getId(), event, extras));
    }

    private static class InstanceHolder {
        /**
         * Created on first use of getInstance by JVM class initialisation, which also loads the
         * field table exactly once.
         */
        private static final HaReporter INSTANCE = new HaReporter();
    }
}
