/*
 * Turns an IntentParser's fields into analytics reports for two channels: DsEvent records sent
 * through the DecisionReporter singleton, and HaEvent records of type TIPS_REC_ACCESS.
 * reportResult and reportOutcome map a boolean to an error type and a result string, then pass
 * both to reportError, which sends one DsEvent and one HaEvent. reportDialog and reportNotify send
 * only a user-operation DsEvent. Each public entry point returns early on a null parser or
 * context, so the private builders can assume a non-null parser.
 */
package com.huawei.tips.actions;

import android.content.Context;

import com.huawei.tips.intent.IntentParser;
import com.huawei.tips.report.ds.DecisionReporter;
import com.huawei.tips.report.ds.DsEvent;
import com.huawei.tips.report.ds.DsEvent.DsEventBuilder;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.base.util.TextUtils2;
import com.huawei.tips.common.report.ha.HaErrorType;
import com.huawei.tips.common.report.ha.HaEvent;
import com.huawei.tips.common.report.ha.HaEvent.HaEventBuilder;
import com.huawei.tips.common.report.ha.HaEventType;

import lombok.NonNull;

/**
 * TipsReport
 */
public class TipsReport {
    /**
     * reportResult
     *
     * @param parser IntentParser
     * @param result boolean
     */
    public static void reportResult(IntentParser parser, boolean result) {
        if (parser == null) {
            return;
        }
        // A false result is reported as COMPONENT_NOT_FOUND with result "no_res"; this error type
        // is the only thing that differs from reportOutcome, which uses NO_RES in the same case.
        HaErrorType type = HaErrorType.COMPONENT_NOT_FOUND;
        String recommendResult = "no_res";
        if (result) {
            type = HaErrorType.SUCCESS;
            recommendResult = "success";
        }
        reportError(parser, type, recommendResult);
    }

    /**
     * reportOutcome
     *
     * @param parser IntentParser
     * @param result boolean
     */
    public static void reportOutcome(IntentParser parser, boolean result) {
        if (parser == null) {
            return;
        }
        HaErrorType haErrorType = HaErrorType.NO_RES;
        String recommendResult = "no_res";
        if (result) {
            haErrorType = HaErrorType.SUCCESS;
            recommendResult = "success";
        }
        reportError(parser, haErrorType, recommendResult);
    }

    /**
     * reportError
     *
     * @param parser IntentParser
     * @param haErrorType HaErrorType
     * @param recommendResult String
     */
    public static void reportError(IntentParser parser, HaErrorType haErrorType, String recommendResult) {
        if (parser == null) {
            return;
        }
        // The decision-system record goes first, then the HA event; both are built from the same
        // parser, so feature id and business category match across them.
        reportDsEvent(parser, recommendResult);
        sendHaEvent(parser, haErrorType);
    }

    /**
     * reportDialog
     *
     * @param parser IntentParser
     */
    public static void reportDialog(IntentParser parser) {
        if (parser == null) {
            return;
        }
        DecisionReporter decisionReporter = DecisionReporter.getInstance();
        // buildDsEvent picks "dlg" or "notify" from isTypeOne, but the type is then set to "dlg",
        // so every dialog operation is tagged "dlg" with op "more".
        DsEventBuilder builder = buildDsEvent(parser);
        builder.setType("dlg");
        builder.setOpType("more");
        decisionReporter.reportUserOperation(builder.build());
    }

    /**
     * buildDsEvent
     *
     * @param parser IntentParser
     * @return DsEventBuilder
     */
    private static DsEventBuilder buildDsEvent(@NonNull IntentParser parser) {
        DsEventBuilder builder = DsEvent.builder();
        // This is a default only: reportDialog and reportNotify overwrite it, so it survives only
        // on the result path through reportDsEvent.
        builder.setType(parser.isTypeOne() ? "dlg" : "notify");
        builder.setFeatureId(parser.getFeatureId());
        builder.setBizCategory(parser.getBizCategory());
        return builder;
    }

    /**
     * reportNotify
     *
     * @param parser IntentParser
     */
    public static void reportNotify(IntentParser parser) {
        if (parser == null) {
            return;
        }
        DecisionReporter decisionReporter = DecisionReporter.getInstance();
        DsEventBuilder builder = buildDsEvent(parser);
        builder.setType("notify");
        // Type-one parsers report the "goto" operation and others report "more"; the type itself
        // is set to "notify" whatever isTypeOne returns.
        builder.setOpType(parser.isTypeOne() ? "goto" : "more");
        decisionReporter.reportUserOperation(builder.build());
    }

    /**
     * reportDsEvent
     *
     * @param parser IntentParser
     * @param recommendResult String
     **/
    private static void reportDsEvent(@NonNull IntentParser parser, String recommendResult) {
        DsEventBuilder builder = buildDsEvent(parser);
        builder.setRecommendResult(recommendResult);
        // report() hands the event to DecisionReporter.reportRecResult, which sends this result
        // field only when the business category is non-empty; otherwise the event goes out as
        // UE_DATA_RECOMMENDED without it.
        builder.build().report();
    }

    private static HaEventBuilder buildHaEvent(@NonNull IntentParser parser) {
        HaEventBuilder builder = HaEvent.builder();
        builder.featureId(parser.getFeatureId());
        builder.action(parser.getAction());
        builder.bizCategory(parser.getBizCategory());
        builder.caller(parser.getCaller());
        builder.recommendType(parser.getType());
        builder.extParams(parser.getExtParams());
        builder.timeOut(String.valueOf(parser.getTimeout()));
        return builder;
    }

    /**
     * sendHaEvent
     *
     * @param parser IntentParser
     * @param errorType HaErrorType
     */
    private static void sendHaEvent(@NonNull IntentParser parser, HaErrorType errorType) {
        // errorType is dereferenced for this log line, so callers must pass a non-null error type.
        LogUtils.info("sendHaEvent:" + errorType.getErrorMsg());
        HaEventBuilder builder = buildHaEvent(parser);
        builder.type(HaEventType.TIPS_REC_ACCESS);
        builder.errorType(errorType);
        builder.build().report();
    }

    /**
     * sendHighlight
     *
     * @param context Context
     * @param eventItem String
     */
    public static void sendHighlight(Context context, String eventItem) {
        // An empty event item is rejected here as well as a null context; DecisionReporter repeats
        // the same check before sending.
        if (context == null || TextUtils2.isEmpty(eventItem)) {
            LogUtils.warn("ctx null ");
            return;
        }
        DecisionReporter.getInstance().sendHighlightFeatures(context, eventItem);
    }
}
