package com.huawei.hianalytics;

/**
 * Holds the config that applies to every tag.
 */
public class SdkConfigManager {
    private static final SdkConfigManager INSTANCE = new SdkConfigManager();

    public final Config config = new Config();

    private SdkConfigManager() {
    }

    public static SdkConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * Config of all tags
     */
    public static class Config {
        /**
         * Null until set; the reports then carry the package name as app id.
         */
        public volatile String appId;
    }
}
