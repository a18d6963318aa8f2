/*
 * EventSink bound to one tag. Each event call is forwarded to the EventProcessor singleton and
 * each session call (flush, background, foreground) to the SessionManager singleton, with the
 * stored tag added as the first argument. The class has no state of its own apart from that tag.
 */
package com.huawei.hianalytics.report;

import com.huawei.hianalytics.framework.callback.EventCallback;

import org.json.JSONObject;

public class TagEventReporter implements EventSink {
    /**
     * Set once in the constructor and passed unchanged to every delegated call.
     */
    private String tag;

    public TagEventReporter(String tag) {
        this.tag = tag;
    }

    @Override
    public void reportEvent(String event, String routePolicy, JSONObject content, JSONObject options, JSONObject defaultOptions, EventCallback callback) {
        EventProcessor.getInstance().reportEvent(tag, event, routePolicy, content, options, defaultOptions, callback);
    }

    @Override
    public void reportEventWithConfig(String event, EventCallback callback) {
        // An empty string fills the final parameter that EventProcessor.reportEventWithConfig
        // expects.
        EventProcessor.getInstance().reportEventWithConfig(tag, event, callback, "");
    }

    @Override
    public void clearTag() {
        // Only the data for this reporter's tag is cleared.
        EventProcessor.getInstance().clearTag(tag);
    }

    @Override
    public void flushSession() {
        // This flushes the SessionState for this tag and does not report an event.
        SessionManager.getInstance().flushState(tag);
    }

    @Override
    public void reportJsonEvent(String event, String routePolicy, JSONObject content,
            EventCallback callback) {
        EventProcessor.getInstance().reportJsonEvent(tag, event, routePolicy, content, callback);
    }

    @Override
    public void reportSessionEvent(String event, String policy, JSONObject content,
            JSONObject options, JSONObject frameworkState, EventCallback callback) {
        EventProcessor.getInstance().reportSessionEvent(tag, event, policy, content, options, frameworkState, callback);
    }

    @Override
    public void reportEventWithoutTag(String event, String routePolicy, JSONObject content, EventCallback callback) {
        // Even though the method name says otherwise, the stored tag is still passed to
        // EventProcessor.
        EventProcessor.getInstance().reportEventWithoutTag(tag, event, routePolicy, content, callback);
    }

    @Override
    public void onBackground(long duration) {
        // The duration goes to this tag's SessionState, which SessionManager creates if it does
        // not exist yet.
        SessionManager.getInstance().onBackground(tag, duration);
    }

    @Override
    public void onForeground(long curTime) {
        SessionManager.getInstance().onForeground(tag, curTime);
    }
}
