/*
 * Per-tag runtime state held by InstanceRegistry: an enabled flag, the tag's CoreConfig and a map
 * of named timestamps.
 */
package com.huawei.hianalytics.report;

import com.huawei.hianalytics.common.config.CoreConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// State for specific tag
public class TagState {

    /**
     * Starts false and changes only through setEnabled.
     */
    private boolean enabled = false;

    private CoreConfig config;

    /**
     * Values are keyed by caller-chosen names.
     */
    private Map<String, Long> timestamps = new ConcurrentHashMap();

    public long getTimestamp(String key) {
        Long timestamp = timestamps.get(key);
        // A missing key reads as 0, so an unset timestamp cannot be told apart from one stored as
        // 0.
        return timestamp != null ? timestamp : 0;
    }

    public CoreConfig getConfig() {
        return config;
    }

    public void setConfig(CoreConfig config) {
        this.config = config;
    }

    public void putTimestamp(String key, long timestamp) {
        timestamps.put(key, timestamp);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
