package com.huawei.hianalytics;

/**
 * Settings shared by every tag.
 */
public class SdkSettings {
    /**
     * The cached events of one report type are sent once they reach this many.
     */
    private static volatile int cacheSize = 10;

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
