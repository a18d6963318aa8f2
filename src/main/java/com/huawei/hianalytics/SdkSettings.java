package com.huawei.hianalytics;

/**
 * Settings shared by every tag.
 */
public class SdkSettings {
    /**
     * The cached events of one report type are sent once they reach this many. The cache lives
     * only as long as the process, which Android may end right after a job's few reports, so each
     * event is sent as it comes unless the app sets a larger size.
     */
    private static volatile int cacheSize = 1;

    private static volatile String customPkgName;

    private SdkSettings() {
    }

    public static int getCacheSize() {
        return cacheSize;
    }

    public static void setCacheSize(int size) {
        cacheSize = size;
    }

    /**
     * Null unless set, in which case the app's own package name is used.
     */
    public static String getCustomPkgName() {
        return customPkgName;
    }

    public static void setCustomPkgName(String pkgName) {
        customPkgName = pkgName;
    }
}
