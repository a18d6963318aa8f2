/*
 * Stand-in for the secure intent library's SafeIntent: an Intent copy whose extra readers never
 * throw on bad extras (for example an unparcelable value sent by another app); on any failure
 * they log and return the default.
 */
package com.huawei.secure.android.common.intent;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class SafeIntent extends Intent {
    private static final String TAG = "SafeIntent";

    public SafeIntent(Intent intent) {
        super(intent == null ? new Intent() : intent);
    }

    @Override
    public Bundle getExtras() {
        try {
            return super.getExtras();
        } catch (Exception e) {
            Log.e(TAG, "getExtras: " + e.getClass().getSimpleName());
            return null;
        }
    }

    @Override
    public String getStringExtra(String name) {
        try {
            return super.getStringExtra(name);
        } catch (Exception e) {
            Log.e(TAG, "getStringExtra: " + e.getClass().getSimpleName());
            return null;
        }
    }

    @Override
    public boolean getBooleanExtra(String name, boolean defaultValue) {
        try {
            return super.getBooleanExtra(name, defaultValue);
        } catch (Exception e) {
            Log.e(TAG, "getBooleanExtra: " + e.getClass().getSimpleName());
            return defaultValue;
        }
    }

    @Override
    public int getIntExtra(String name, int defaultValue) {
        try {
            return super.getIntExtra(name, defaultValue);
        } catch (Exception e) {
            Log.e(TAG, "getIntExtra: " + e.getClass().getSimpleName());
            return defaultValue;
        }
    }
}
