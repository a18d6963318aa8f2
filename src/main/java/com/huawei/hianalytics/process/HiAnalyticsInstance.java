package com.huawei.hianalytics.process;

import android.content.Context;

import com.huawei.hianalytics.HiAnalyticsDataManager;
import com.huawei.hianalytics.SdkConfigManager;
import com.huawei.hianalytics.SdkSettings;
import com.huawei.hianalytics.TagInstance;
import com.huawei.hianalytics.UuidUtil;
import com.huawei.hianalytics.common.log.Logger;
import com.huawei.hianalytics.report.RequestPayload;
import com.huawei.tips.base.ThreadPool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Caches the events of one tag per report type and posts them as JSON to that type's collect URL.
 */
public class HiAnalyticsInstance {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient();

    private static final int TYPE_OPERATE = 0;

    private static final int TYPE_MAINTENANCE = 1;

    private final Context context;

    private final String tag;

    private volatile HiAnalyticsConfig maintConf;

    private volatile HiAnalyticsConfig operConf;

    // Cached events by report type, guarded by the map itself. Lists are emptied, never removed.
    private final Map<Integer, List<HaEvent>> cache = new HashMap<>();

    private HiAnalyticsInstance(Context context, String tag) {
        this.context = context;
        this.tag = tag;
    }

    /**
     * Operate events (type 0) use the oper config and maintenance events (type 1) the maint
     * config; any other type has none.
     */
    private HiAnalyticsConfig getConfig(int type) {
        if (type == TYPE_OPERATE) {
            return operConf;
        }
        return type == TYPE_MAINTENANCE ? maintConf : null;
    }

    /**
     * Caches the event; a cache that reaches the cache size is sent at once.
     */
    public void onEvent(int type, String event, LinkedHashMap<String, String> map) {
        // Events of a type without a config have nowhere to go and are dropped.
        if (getConfig(type) == null) {
            Logger.warn(HiAnalyticsDataManager.TAG, "onEvent no config for type " + type);
            return;
        }
        int cached;
        synchronized (cache) {
            List<HaEvent> events = cache.computeIfAbsent(type, key -> new ArrayList<>());
            events.add(HaEvent.create(event, map));
            cached = events.size();
        }
        if (cached >= SdkSettings.getCacheSize()) {
            onReport(type);
        }
    }

    /**
     * Sends the cached events of the type off the calling thread. The serial pool runs one send
     * at a time, so two reports never post the same events together.
     */
    public void onReport(int type) {
        ThreadPool.getSerialExecutor().execute(() -> send(type));
    }

    public void clearCachedData() {
        synchronized (cache) {
            cache.values().forEach(List::clear);
        }
    }

    private void send(int type) {
        HiAnalyticsConfig config = getConfig(type);
        List<HaEvent> events;
        synchronized (cache) {
            events = new ArrayList<>(cache.getOrDefault(type, Collections.emptyList()));
        }
        if (config == null || events.isEmpty()) {
            return;
        }
        try {
            RequestBody body = RequestBody.create(buildBody(type, events).toString(), JSON);
            Request request = new Request.Builder().url(config.collectUrl).post(body).build();
            try (Response response = HTTP_CLIENT.newCall(request).execute()) {
                Logger.info(HiAnalyticsDataManager.TAG, "report type " + type + ", events: " + events.size()
                        + ", code: " + response.code());
                // Events stay cached until the collector accepts them (2xx), so the next report
                // sends them again. Events cached while this one was posted stay too.
                if (response.isSuccessful()) {
                    synchronized (cache) {
                        cache.get(type).removeAll(events);
                    }
                }
            }
        } catch (IOException | JSONException | IllegalArgumentException e) {
            Logger.error(HiAnalyticsDataManager.TAG, "report failed: " + e.getClass().getSimpleName());
        }
    }

    private JSONObject buildBody(int type, List<HaEvent> events) throws JSONException {
        RequestPayload header = new RequestPayload();
        header.setAppId(getAppId());
        header.setServiceTag(tag);
        header.setRequestId(UuidUtil.createUuid(context));
        header.setTimestamp(String.valueOf(System.currentTimeMillis()));
        JSONArray array = new JSONArray();
        for (HaEvent event : events) {
            array.put(new JSONObject().put("event", event.name).put("time", event.timestamp)
                    .put("properties", event.data));
        }
        return new JSONObject().put("header", header.toJson()).put("type", type).put("events", array);
    }

    /**
     * The app id set through the manager, else the custom package name, else the app's own.
     */
    private String getAppId() {
        return Optional.ofNullable(SdkConfigManager.getInstance().config.appId)
                .orElseGet(() -> Optional.ofNullable(SdkSettings.getCustomPkgName()).orElse(context.getPackageName()));
    }

    /**
     * Builds the instance of a tag
     */
    public static class Builder {
        private final Context context;

        private HiAnalyticsConfig maintConf;

        private HiAnalyticsConfig operConf;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setMaintConf(HiAnalyticsConfig conf) {
            this.maintConf = conf;
            return this;
        }

        public Builder setOperConf(HiAnalyticsConfig conf) {
            this.operConf = conf;
            return this;
        }

        /**
         * Registers the instance under the tag. A tag already registered keeps its instance and
         * cached events and only takes the new configs. The first instance built sets the
         * client's context.
         */
        public HiAnalyticsInstance refresh(String tag) {
            HiAnalyticsDataManager manager = HiAnalyticsDataManager.getInstance();
            synchronized (manager) {
                if (manager.context == null) {
                    manager.context = context;
                }
                HiAnalyticsInstance instance = Optional.ofNullable(manager.getInstanceByTag(tag))
                        .orElseGet(() -> new HiAnalyticsInstance(context, tag));
                instance.maintConf = maintConf;
                instance.operConf = operConf;
                manager.instances.putIfAbsent(tag, new TagInstance(instance));
                return instance;
            }
        }
    }
}
