/*
 * Process-wide registry, filled by register, that maps each tag to its collector config, a
 * TagState holding its core config, and its storage policy. It also keeps one global config shared
 * by all tags, which other classes such as WorkKeyHandler read back.
 */
package com.huawei.hianalytics.report;

import com.huawei.hianalytics.common.config.CoreConfig;
import com.huawei.hianalytics.framework.config.CollectorConfig;
import com.huawei.hianalytics.framework.config.GlobalConfig;
import com.huawei.hianalytics.framework.policy.IStoragePolicy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InstanceRegistry {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static InstanceRegistry instance = new InstanceRegistry();

    // Configs for tags
    private Map<String, CollectorConfig> configs = new ConcurrentHashMap();

    // Global config
    private GlobalConfig globalConfig;

    // States for tags
    private Map<String, TagState> states = new ConcurrentHashMap();

    // Policy for tags
    private Map<String, IStoragePolicy> policies = new ConcurrentHashMap();

    public static InstanceRegistry getInstance() {
        return instance;
    }

    /**
     * Registering a tag again overwrites all three entries and builds a fresh TagState, which
     * resets its enabled flag to false and clears its timestamps. ConcurrentHashMap rejects null
     * keys and values, so a null tag, config or policy throws NullPointerException. The method is
     * synchronized so that the check-then-set of globalConfig cannot race: the first non-null
     * global config wins, and later ones are ignored.
     */
    public synchronized void register(String tag, CollectorConfig config, GlobalConfig globalConfig,
            CoreConfig coreConfig, IStoragePolicy policy) {
        configs.put(tag, config);
        TagState tagState = new TagState();
        tagState.setConfig(coreConfig);
        states.put(tag, tagState);
        policies.put(tag, policy);

        // Initialize with first registered instance of the global config
        if (this.globalConfig == null && globalConfig != null) {
            this.globalConfig = globalConfig;
        }
    }

    /**
     * Registration is judged by the configs map alone.
     */
    public boolean isRegistered(String tag) {
        return configs.containsKey(tag);
    }

    /**
     * These lookups return null for unknown tags, and a null tag throws because ConcurrentHashMap
     * does not accept null keys.
     */
    public CollectorConfig getConfig(String tag) {
        return configs.get(tag);
    }

    public GlobalConfig getGlobalConfig() {
        return globalConfig;
    }

    public TagState getState(String tag) {
        return states.get(tag);
    }

    public IStoragePolicy getStoragePolicy(String tag) {
        return policies.get(tag);
    }
}
