package com.huawei.hianalytics;

/**
 * Switch of the whole client.
 */
public enum SdkSwitch {
    INSTANCE;

    /**
     * Nothing in the app turns the client off, so the switch is always on. The app decides
     * before an event reaches the client whether it may report.
     */
    public boolean isEnabled() {
        return true;
    }
}
