package com.huawei.hianalytics;

import com.huawei.hianalytics.process.HiAnalyticsInstance;

/**
 * What is registered under one tag: the instance that caches and sends its events.
 */
public class TagInstance {
    public final HiAnalyticsInstance handler;

    public TagInstance(HiAnalyticsInstance handler) {
        this.handler = handler;
    }
}
