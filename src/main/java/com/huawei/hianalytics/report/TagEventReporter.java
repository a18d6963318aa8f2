package com.huawei.hianalytics.report;

import com.huawei.hianalytics.framework.config.EventCallback;

import org.json.JSONObject;

/**
 * Binds one tag to the EventSink calls. Every method forwards to the EventProcessor or
 * SessionManager singleton with this tag prepended, and nothing else is held.
 */
public class TagEventReporter implements EventSink {
    private String tag;

    public TagEventReporter(String tagArg) {
        this.tag = tagArg;
    }

    @Override
    public void reportEvent(String event, String routePolicy, JSONObject content, JSONObject options, JSONObject defaultOptions, EventCallback config) {
        EventProcessor.getInstance().reportEvent(tag, event, routePolicy, content, options, defaultOptions, config);
    }

    @Override
    public void reportEventWithConfig(String event, EventCallback config) {
        // An empty string is always passed as the last argument.
        EventProcessor.getInstance().reportEventWithConfig(tag, event, config, "");
    }

    @Override
    public void clearTag() {
        EventProcessor.getInstance().clearTag(tag);
    }

    @Override
    public void flushSession() {
        // SessionManager creates the per-tag session state on first use, so this works before any
        // foreground or background call.
        SessionManager.getInstance().flushState(tag);
    }

    @Override
    public void reportJsonEvent(String event, String routePolicy, JSONObject content,
            EventCallback config) {
        EventProcessor.getInstance().reportJsonEvent(tag, event, routePolicy, content, config);
    }

    @Override
    public void reportSessionEvent(String event, String policy, JSONObject content,
            JSONObject options, JSONObject framework_state, EventCallback config) {
        EventProcessor.getInstance().reportSessionEvent(tag, event, policy, content, options, framework_state, config);
    }

    @Override
    public void reportEventWithoutTag(String event, String routePolicy, JSONObject content, EventCallback config) {
        EventProcessor.getInstance().reportEventWithoutTag(tag, event, routePolicy, content, config);
    }

    @Override
    public void onBackground(long duration) {
        SessionManager.getInstance().onBackground(tag, duration);
    }

    @Override
    public void onForeground(long curTime) {
        SessionManager.getInstance().onForeground(tag, curTime);
    }
}
