/*
 * Maps each maintenance analytics event to its report type and numeric event id string. getFields
 * looks up the event's field names in the table that HaFieldUtils loads from assets.
 */
package com.huawei.tips.common.report.ha;

import com.huawei.tips.common.report.ha.HaReporter.ReportType;

import java.util.List;

/**
 * Ha event type
 */
public enum HaEventType {
    NET_API_ACCESS(ReportType.MAINTENANCE, "1001"),
    NET_CDN_ACCESS(ReportType.MAINTENANCE, "1011"),
    TIPS_REC_ACCESS(ReportType.MAINTENANCE, "2001"),
    OUT_JUMP_ACCESS(ReportType.MAINTENANCE, "2011"),
    VIEW_CLICK_ACCESS(ReportType.MAINTENANCE, "2021"),
    RULES_SYNC_ACCESS(ReportType.MAINTENANCE, "2031"),
    ;

    private final ReportType type;
    private final String eventId;

    HaEventType(ReportType type, String eventId) {
        this.type = type;
        this.eventId = eventId;
    }

    public String getEventId() {
        return eventId;
    }

    public List<String> getFields() {
        // The table is filled by HaFieldUtils.reloadFields, which the HaReporter constructor
        // calls. Before that, this lookup finds nothing.
        return HaFieldUtils.getFieldsByEventId(eventId);
    }

    public ReportType getType() {
        return type;
    }
}
