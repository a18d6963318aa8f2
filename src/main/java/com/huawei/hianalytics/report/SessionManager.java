/*
 * Lazily created singleton that keeps one SessionState per tag. Background, foreground, flush and
 * touch calls are forwarded to the state for the tag they name, creating that state on first use.
 */
package com.huawei.hianalytics.report;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SessionManager {

    /**
     * The field is volatile so the unlocked read in getInstance sees a fully built instance.
     */
    private static volatile SessionManager instance;

    private volatile Map<String, SessionState> states = new ConcurrentHashMap<>();

    private SessionManager() {
    }

    /**
     * The fast path skips locking; createInstance checks again under the class lock so only one
     * instance is built.
     */
    public static SessionManager getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    /**
     * The state is created under the lock, so two threads asking for a new tag at the same time
     * share a single SessionState. The read after the lock still finds it because this class never
     * removes entries.
     */
    private SessionState getState(String tag) {
        synchronized (this) {
            if (!states.containsKey(tag)) {
                states.put(tag, new SessionState());
            }
        }
        return states.get(tag);
    }

    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
    }

    public void onBackground(String tag, long duration) {
        SessionState state = getState(tag);
        if (state != null) {
            state.onBackground(duration);
        }
    }

    public void onForeground(String tag, long curTime) {
        SessionState state = getState(tag);
        if (state != null) {
            state.onForeground(curTime);
        }
    }

    public void flushState(String tag) {
        SessionState state = getState(tag);
        if (state != null) {
            state.flush();
        }
    }

    /**
     * The state is touched with the tag and the current time, and the shared per-tag object is
     * returned, so later changes to it are visible to every caller.
     */
    public SessionState touchSession(String tag, long curTime) {
        SessionState state = getState(tag);
        if (state != null) {
            state.touch(tag, curTime);
            return state;
        }
        return new SessionState();
    }
}
