/*
 * Holds a named event: a JSON payload plus a creation time in epoch milliseconds. Both factories
 * stamp the current clock time. The map factory turns a null map into an empty JSON object, so the
 * data it builds is never null.
 */
package com.huawei.hianalytics.process;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class HaEvent {
    public final long timestamp;
    public final String name;
    public final JSONObject data;

    public HaEvent(String name, JSONObject data, long timestamp) {
        this.timestamp = timestamp;
        this.name = name;
        this.data = data;
    }

    public static HaEvent create(String name, JSONObject data) {
        return new HaEvent(name, data, System.currentTimeMillis());
    }

    public static HaEvent create(String name, LinkedHashMap<String, String> map) {
        JSONObject data;
        if (map == null) {
            data = new JSONObject();
        } else {
            data = new JSONObject(map);
        }
        return new HaEvent(name, data, System.currentTimeMillis());
    }
}
