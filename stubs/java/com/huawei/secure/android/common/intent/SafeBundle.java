/*
 * Stand-in for the secure intent library's SafeBundle: wraps a Bundle (an empty one when given
 * null) and never throws on bad values; on any failure a read logs and returns the default.
 */
package com.huawei.secure.android.common.intent;

import android.os.Bundle;
import android.util.Log;

public class SafeBundle {
    private static final String TAG = "SafeBundle";

    private final Bundle bundle;

    public SafeBundle() {
        this(null);
    }

    public SafeBundle(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public boolean isEmpty() {
        try {
            return bundle.isEmpty();
        } catch (Exception e) {
            Log.e(TAG, "isEmpty: " + e.getClass().getSimpleName());
            return true;
        }
    }

    public int getInt(String key, int defaultValue) {
        try {
            return bundle.getInt(key, defaultValue);
        } catch (Exception e) {
            Log.e(TAG, "getInt: " + e.getClass().getSimpleName());
            return defaultValue;
        }
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        try {
            return bundle.getString(key, defaultValue);
        } catch (Exception e) {
            Log.e(TAG, "getString: " + e.getClass().getSimpleName());
            return defaultValue;
        }
    }

    public void putString(String key, String value) {
        try {
            bundle.putString(key, value);
        } catch (Exception e) {
            Log.e(TAG, "putString: " + e.getClass().getSimpleName());
        }
    }
}
