/*
 * Carries one decision-system event (feature id, type, operation, business category and
 * recommendation result), built through DsEventBuilder and flattened into maps for
 * DecisionReporter. toParamMap sends nothing without a feature id, and only non-empty fields
 * become map entries. report() sends the event down DecisionReporter's result path.
 */
package com.huawei.tips.report.ds;

import com.huawei.tips.base.util.CollectionUtils;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.base.util.TextUtils2;

import java.util.Map;
import java.util.Optional;

/**
 * DsEvent
 **/
public class DsEvent {
    private String featureId;

    private String type;

    private String opType;

    private String bizCategory;

    private String recommendResult;

    DsEvent(String featureId, String type, String opType, String bizCategory, String recommendResult) {
        this.featureId = featureId;
        this.type = type;
        this.opType = opType;
        this.bizCategory = bizCategory;
        this.recommendResult = recommendResult;
    }

    public static DsEventBuilder builder() {
        return new DsEventBuilder();
    }

    private boolean isNotEmpty(String str) {
        return !TextUtils2.isEmpty(str);
    }

    private void putIfNotEmpty(Map<String, Object> map, String key, String value) {
        // Null and empty values are both skipped, so an absent field produces no key at all.
        Optional.ofNullable(value).filter(item -> isNotEmpty(item)).ifPresent(item -> {
            map.put(key, item);
        });
    }

    public Map<String, Object> toParamMap() {
        Map<String, Object> map = CollectionUtils.newHashMap();
        // Without a feature id the returned map is empty but still mutable, so toResultMap can
        // still add to it.
        if (TextUtils2.isEmpty(featureId)) {
            LogUtils.warn("featureId could not be null");
            return map;
        }
        putIfNotEmpty(map, "feature_id", featureId);
        putIfNotEmpty(map, "type", type);
        putIfNotEmpty(map, "op", opType);
        putIfNotEmpty(map, "bizCategory", bizCategory);
        return map;
    }

    public Map<String, Object> toResultMap() {
        // Example: with no feature id and result "success", the map holds only result=success;
        // with feature id "f1" and type "dlg", it also holds feature_id=f1 and type=dlg.
        Map<String, Object> map = toParamMap();
        putIfNotEmpty(map, "result", recommendResult);
        return map;
    }

    public boolean isBizCategoryEmpty() {
        return TextUtils2.isEmpty(bizCategory);
    }

    /**
     * Routes through reportRecResult, which picks the map to send by isBizCategoryEmpty.
     */
    public void report() {
        DecisionReporter.getInstance().reportRecResult(this);
    }

    /**
     * DsEventBuilder
     */
    public static class DsEventBuilder {
        private String featureId;

        private String type;

        private String opType;

        private String bizCategory;

        private String recommendResult;

        DsEventBuilder() {
        }

        public DsEventBuilder setBizCategory(String bizCategory) {
            this.bizCategory = bizCategory;
            return this;
        }

        public DsEvent build() {
            return new DsEvent(featureId, type, opType, bizCategory, recommendResult);
        }

        public DsEventBuilder setFeatureId(String featureId) {
            this.featureId = featureId;
            return this;
        }

        public DsEventBuilder setOpType(String opType) {
            this.opType = opType;
            return this;
        }

        public DsEventBuilder setRecommendResult(String recommendResult) {
            this.recommendResult = recommendResult;
            return this;
        }

        public DsEventBuilder setType(String type) {
            this.type = type;
            return this;
        }

        @Override
        public String toString() {
            return "DsEvent.DsEventBuilder(featureId=" + this.featureId + ", type=" + this.type + ", opType=" + this.opType
                + ", bizCategory=" + this.bizCategory + ", recommendResult=" + this.recommendResult + ")";
        }
    }
}
