/*
 * Static shortcuts that read per-tag configuration, state and storage policy from the
 * InstanceRegistry singleton.
 */
package com.huawei.hianalytics.report;

import com.huawei.hianalytics.common.config.CoreConfig;
import com.huawei.hianalytics.framework.config.CollectorConfig;
import com.huawei.hianalytics.framework.policy.IStoragePolicy;

// Provides access to Config in InstanceRegistry
public class ConfigAccessor {
    public static TagState getState(String tag) {
        return InstanceRegistry.getInstance().getState(tag);
    }

    public static CollectorConfig getConfig(String tag) {
        return InstanceRegistry.getInstance().getConfig(tag);
    }

    /**
     * Returns null for a tag that was never registered; otherwise it returns the CoreConfig that
     * register placed in that tag's TagState.
     */
    public static CoreConfig getCoreConfig(String tag) {
        TagState state = getState(tag);
        if (state != null) {
            return state.getConfig();
        }
        return null;
    }

    public static IStoragePolicy getStoragePolicy(String tag) {
        return InstanceRegistry.getInstance().getStoragePolicy(tag);
    }

}
