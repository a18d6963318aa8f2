package com.huawei.hianalytics;

import android.content.Context;

import com.huawei.hianalytics.process.HiAnalyticsInstance;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the client's context and the instances registered by tag.
 */
public class HiAnalyticsDataManager {
    public static final String TAG = "HiAnalyticsSDK";

    private static final HiAnalyticsDataManager INSTANCE = new HiAnalyticsDataManager();

    /**
     * Null until the first instance is built; the client counts as initialized once it is set.
     */
    public volatile Context context;

    /**
     * A concurrent map, so a null tag throws rather than being looked up.
     */
    public final Map<String, TagInstance> instances = new ConcurrentHashMap<>();

    private HiAnalyticsDataManager() {
    }

    public static HiAnalyticsDataManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null when nothing is registered under the tag.
     */
    public HiAnalyticsInstance getInstanceByTag(String tag) {
        TagInstance instance = instances.get(tag);
        return instance == null ? null : instance.handler;
    }
}
