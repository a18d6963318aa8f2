/*
 * Keeps a static table from event id to the list of field names reported for that event.
 * reloadFields clears the table, then refills it from the tips_stats_ha.json asset. That file
 * holds a JSON array of items, each with an eventId and a fields list.
 */
package com.huawei.tips.common.report.ha;

import android.text.TextUtils;

import annotation.model.JsonModel;

import com.google.gson.reflect.TypeToken;
import com.huawei.tips.base.BaseApp;
import com.huawei.tips.base.util.CollectionUtils;
import com.huawei.tips.base.util.JsonUtils;
import com.huawei.tips.base.util.LogUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import okio.BufferedSource;
import okio.Okio;

/**
 * Ha field utils
 */
public class HaFieldUtils {

    private static final Map<String, List<String>> fieldsByEventId = CollectionUtils.newHashMap();

    public static List<String> getFieldsByEventId(String eventId) {
        if (TextUtils.isEmpty(eventId)) {
            // Returns a new empty list for an empty id instead of querying the table.
            return CollectionUtils.newArrayList();
        }
        return fieldsByEventId.get(eventId);
    }

    public static void reloadFields() {
        fieldsByEventId.clear();
        fieldsByEventId.putAll(readFieldsFile("tips_stats_ha.json"));
    }

    private static Map<String, List<String>> readFieldsFile(String fileName) {
        Map<String, List<String>> defaultMap = CollectionUtils.newHashMap();
        Type type = new TypeToken<ArrayList<FieldItem>>() {}.getType();
        try (BufferedSource source = Okio.buffer(Okio.source(BaseApp.getApplication().getAssets().open(fileName)))) {
            // When two items share an eventId, ListMerger keeps the first list. A null fields
            // value makes Collectors.toMap throw, which the generic catch turns into an empty
            // table.
            return JsonUtils
                .<List<FieldItem>>fromJson(source.readUtf8(), type)
                .map(list ->
                    list
                        .stream()
                        .collect(Collectors.toMap(FieldItem::getEventId, FieldItem::getFields, ListMerger.INSTANCE))
                )
                .orElse(defaultMap);
        } catch (IOException e) {
            LogUtils.error("readResFile: " + e.getClass().getSimpleName());
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
        // Reached after any failure: a missing asset, a read error or a mapping error.
        // reloadFields then leaves the table empty.
        return defaultMap;
    }

    @JsonModel
    @Getter
    @Setter
    @ToString
    public static class FieldItem {
        private String eventId;
        private List<String> fields;
    }
}
