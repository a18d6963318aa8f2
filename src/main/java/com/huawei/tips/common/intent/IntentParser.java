/*
 * Turns a ParamBundle of recommendation or jump parameters into an IntentParser, then builds and
 * launches the Android intent for the target page. parse and parseJump read different key sets
 * into a Builder, trimming and capping every string. parseJump also rewrites action for
 * third-party dialog jumps. genJumpIntent chooses the action and package from notifyAction, action
 * and type, adds fixed extras, and splits any "package/action" form through reFactorAction.
 * jumpOut takes that intent, adds extParams for an Activity context or redirects through
 * JumpActivity otherwise, and hands it to JumpRequest to start.
 */
package com.huawei.tips.common.intent;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.os.BuildEx;
import com.huawei.secure.android.common.intent.SafeIntent;
import com.huawei.tips.base.BaseApp;
import com.huawei.tips.base.ui.BeanDateSetter;
import com.huawei.tips.common.ui.JumpActivity;

import helper.DeviceHelper;
import helper.IntentQueryHelper;
import logging.SyncLogger;
import params.ParamBundle;
import utils.CollectionUtils;

import java.util.Objects;
import java.util.Optional;

/**
 * Holds the parsed jump fields. After construction only action changes, through
 * updateTypeThirdDlg, which parseJump calls once on the built object.
 */
@annotation.Keep
public class IntentParser {
    /**
     * Canonical feature action. getHwTipsAction returns it exactly, even when the stored action
     * matched it only ignoring case.
     */
    private static final String HWTIPS_ACTION_FEATURE_ID = "com.huawei.android.tips.ACTION_FEATURE_ID";
    private static final String HWTIPS_ACTION_NEW_BANNER = "com.huawei.android.tips.ACTION_JUMP_TO_NEW_BANNER";
    /**
     * Fallback timeout used by parse when recommendTimeout is absent; parseJump sets no timeout,
     * so the Builder's 0 is kept there.
     */
    private static final int DEFAULT_RES_TIME_OUT = 2100;
    /**
     * parseStrParamImp cuts every trimmed string to at most this many characters.
     */
    private static final int MAX_PARAM_LEN = 1024;
    private static final String HWTIPS_DETAIL_URI = "hwtips://tips.page/detail";
    private static final String HWTIPS_DETAIL_URI_CAR = "hwtips://com.huawei.guide/detail";

    private String featureId;
    private String resId;
    private String action;

    private String bizCategory;
    private String extParams;
    private int timeout;

    private String type;
    private String caller;
    /**
     * Builder.build passes null for callee and failMsg, so instances made through the Builder
     * always hold null here.
     */
    private String callee;
    private String failMsg;
    private String jumpSource;
    private String notifyAction;

    private String channelType;

    /**
     * Package-private; the shown callers reach it only through Builder.build.
     */
    IntentParser(
        String featureId,
        String resId,
        String action,
        String bizCategory,
        String extParams,
        int timeout,
        String type,
        String caller,
        String callee,
        String failMsg,
        String jumpSource,
        String notifyAction,
        String channelType
    )
    {
        this.featureId = featureId;
        this.resId = resId;
        this.action = action;
        this.bizCategory = bizCategory;
        this.extParams = extParams;
        this.timeout = timeout;
        this.type = type;
        this.caller = caller;
        this.callee = callee;
        this.failMsg = failMsg;
        this.jumpSource = jumpSource;
        this.notifyAction = notifyAction;
        this.channelType = channelType;
    }

    public static void putBundleExtras(SafeIntent safeIntent, ParamBundle bundle) {
        putParamExtras(safeIntent, bundle);
    }

    public static Builder builder() {
        return new Builder();
    }

    private static String getHwTipsDefUri() {
        return HWTIPS_DETAIL_URI;
    }

    /**
     * Builds a VIEW intent for pkg whose data is uriString plus three query parameters. For
     * example, funcNumber "3" and type "1" append funNum=3, a fixed caller and type=1. If parsing
     * throws, the exception is logged and the intent is returned with its package but no data.
     */
    private static SafeIntent getHwTipsDetailUriIntent(
        String pkg, String uriString, String funcNumber, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        SafeIntent safeIntent = new SafeIntent(intent);
        safeIntent.setPackage(pkg);
        Uri uri;
        try {
            uri = Uri.parse(uriString)
                .buildUpon()
                .appendQueryParameter("funNum", funcNumber)
                .appendQueryParameter("caller", "com.huawei.tips")
                .appendQueryParameter("type", type)
                .build();
            safeIntent.setData(uri);
        } catch (IllegalArgumentException exception) {
            SyncLogger.logException(exception);
        } catch (Exception exception) {
            SyncLogger.logException(exception);
        }
        return safeIntent;
    }

    /**
     * True when the application's package query finds at least one activity for the intent.
     */
    private static boolean isIntentActivityAvailable(Intent intent) {
        return !CollectionUtils.isEmptyCollection(IntentQueryHelper.queryActivities(BaseApp.getApp(), intent));
    }

    private static void putParamExtras(SafeIntent safeIntent, ParamBundle bundle) {
        Bundle data = bundle.toBundle();
        safeIntent.putExtras(data);
    }

    /**
     * Returns empty only for a null or empty bundle; otherwise a parser is always built. Missing
     * string keys become "", the timeout defaults to 2100 and the jump source defaults to
     * "third_dlg".
     */
    public static Optional<IntentParser> parse(ParamBundle bundle) {
        if (Objects.isNull(bundle) || bundle.isEmpty()) {
            SyncLogger.warn("bundle is null or empty");
            return Optional.empty();
        }
        Builder builder = IntentParser.builder();
        builder.setFeatureId(parseStrParam(bundle, "recommendFeatureid"));
        builder.setResId(parseStrParam(bundle, "recommendResId"));
        builder.setType(parseStrParam(bundle, "recommendType"));
        builder.setAction(parseStrParam(bundle, "recommendTargetPackage"));
        builder.setNotifyAction(parseStrParam(bundle, "recommendNotifyAction"));
        builder.setChannelType(parseStrParam(bundle, "channelType"));
        builder.setBizCategory(parseStrParam(bundle, "recommendBizCategory"));
        builder.setTimeout(parseIntParam(bundle, "recommendTimeout", DEFAULT_RES_TIME_OUT));
        builder.setExtParams(parseStrParam(bundle, "recommendExtParams"));
        builder.setJumpSource(parseStrParamImp(bundle, "jump_source", "third_dlg"));
        return Optional.ofNullable(builder.build());
    }

    /**
     * Parses "k=v;k=v" text into a ParamBundle. For example, "a= 1; b=2;;c" gives a→"1" and b→"2":
     * the empty piece and "c", which has no '=', are skipped. The limit of 2 keeps later '=' in
     * the value, so "k=x=y" gives k→"x=y". Later duplicate keys are put after earlier ones.
     */
    public static Optional<ParamBundle> parseExtParams(String str) {
        if (CollectionUtils.isEmpty(str)) {
            return Optional.empty();
        }
        String[] pairs = str.split(";");
        ParamBundle paramBundle = new ParamBundle();
        for (String pair : pairs) {
            if (!CollectionUtils.isEmpty(pair)) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue.length == 2) {
                    paramBundle.putString(keyValue[0].trim(), keyValue[1].trim());
                }
            }
        }
        return Optional.ofNullable(paramBundle);
    }

    private static int parseIntParam(ParamBundle paramBundle, String key, int defaultValue) {
        // ParamBundle.getInt takes the default before the key.
        return paramBundle.getInt(defaultValue, key);
    }

    /**
     * Reads the jump key set, which differs from parse: featureID, resId, action and caller.
     * recommendType defaults to "2", which isNotify treats as a notification.
     */
    public static Optional<IntentParser> parseJump(ParamBundle paramBundle) {
        if (Objects.isNull(paramBundle) || paramBundle.isEmpty()) {
            SyncLogger.warn("bundle is null or empty");
            return Optional.empty();
        }
        IntentParser.Builder builder = IntentParser.builder();
        builder.setFeatureId(parseStrParam(paramBundle, "featureID"));
        builder.setResId(parseStrParam(paramBundle, "resId"));
        builder.setType(parseStrParamImp(paramBundle, "recommendType", "2"));
        builder.setAction(parseStrParam(paramBundle, "action"));
        builder.setNotifyAction(parseStrParam(paramBundle, "notifyAction"));
        builder.setChannelType(parseStrParam(paramBundle, "channelType"));
        builder.setBizCategory(parseStrParam(paramBundle, "bizCategory"));
        builder.setExtParams(parseStrParam(paramBundle, "recommendExtParams"));
        builder.setCaller(parseStrParam(paramBundle, "caller"));
        builder.setJumpSource(parseStrParamImp(paramBundle, "jump_source", "third_dlg"));
        IntentParser build = builder.build();
        // Must run on the built object, because it reads that object's jumpSource, featureId and
        // action.
        build.updateTypeThirdDlg();
        SyncLogger.info("IntentParser:" + build);
        return Optional.ofNullable(build);
    }

    private static String parseStrParam(ParamBundle paramBundle, String key) {
        return parseStrParamImp(paramBundle, key, "");
    }

    /**
     * The value is trimmed first and then cut. A 1500-character value keeps its first 1024
     * characters after trimming.
     */
    private static String parseStrParamImp(ParamBundle paramBundle, String key, String defaultValue) {
        return CollectionUtils.substring(paramBundle.getString(key, defaultValue).trim(), 0, MAX_PARAM_LEN);
    }

    /**
     * An action written as "package/action" is split into the intent's package and action.
     */
    public static void reFactorAction(SafeIntent safeIntent) {
        if (Objects.isNull(safeIntent)) {
            SyncLogger.error("safeIntent null");
            return;
        }
        String intentAction = safeIntent.getAction();
        if (CollectionUtils.isEmpty(intentAction)) {
            SyncLogger.error("action null");
            return;
        }
        // Limit 3 means "pkg/act/rest" still yields pkg and act, and the rest is dropped. An
        // action with no '/' gives one element and leaves the intent unchanged.
        String[] pkgAction = intentAction.split("/", 3);
        if (pkgAction.length >= 2) {
            safeIntent.setPackage(pkgAction[0]);
            safeIntent.setAction(pkgAction[1]);
        }
    }

    /**
     * Splits any "package/action" form first, then reports true if an activity, service or
     * receiver resolves, checked in that order with short-circuiting.
     */
    public static boolean isActionAvailable(String str) {
        boolean isEmpty = CollectionUtils.isEmpty(str);
        if (isEmpty) {
            SyncLogger.info("action is empty");
            return false;
        }
        Intent intent = new Intent();
        SafeIntent safeIntent = new SafeIntent(intent);
        safeIntent.setAction(str);
        reFactorAction(safeIntent);
        Application application = BaseApp.getApp();
        return !IntentQueryHelper.queryActivities(application, safeIntent).isEmpty()
            || !IntentQueryHelper.queryServices(application, safeIntent).isEmpty()
            || !IntentQueryHelper.queryReceivers(application, safeIntent).isEmpty();
    }

    /**
     * Only jumps whose source is "third_dlg" have their action replaced by a tips action.
     */
    private void updateTypeThirdDlg() {
        boolean isFromThird = isFromThird();
        if (isFromThird) {
            action = getHwTipsAction();
        }
    }

    /**
     * Chooses in this order: an empty featureId gives the view-tips action; a stored action equal
     * to the feature action ignoring case gives the canonical feature action; featureId
     * "newfeaturebanner" gives the banner action; anything else gives the feature action.
     */
    private String getHwTipsAction() {
        if (CollectionUtils.isEmpty(featureId)) {
            return "com.huawei.emuimanual.ACTION_VIEW_TIPS";
        }
        boolean equals = HWTIPS_ACTION_FEATURE_ID.equalsIgnoreCase(action);
        if (equals) {
            return HWTIPS_ACTION_FEATURE_ID;
        }
        if (CollectionUtils.isEqual(featureId, "newfeaturebanner")) {
            return HWTIPS_ACTION_NEW_BANNER;
        }
        return HWTIPS_ACTION_FEATURE_ID;
    }

    /**
     * Case-insensitive match against any of the three tips actions.
     */
    private boolean isHwTipsAction() {
        boolean matched = CollectionUtils.isEqualIgnoreCase(action, "com.huawei.emuimanual.ACTION_VIEW_TIPS");
        if (!matched) {
            matched = CollectionUtils.isEqualIgnoreCase(action, HWTIPS_ACTION_FEATURE_ID);
        }
        if (!matched) {
            return CollectionUtils.isEqualIgnoreCase(action, HWTIPS_ACTION_NEW_BANNER);
        }
        return matched;
    }

    /**
     * Priority: a non-blank notifyAction that resolves wins. Otherwise the stored action is used,
     * unless the type is a notification or the action is already a tips action. In those cases the
     * intent targets the tips package with an action from getHwTipsAction.
     */
    public SafeIntent genJumpIntent() {
        Intent intent = new Intent();
        SafeIntent safeIntent = new SafeIntent(intent);
        if (!CollectionUtils.isBlank(notifyAction) && isActionAvailable(notifyAction)) {
            safeIntent.setAction(notifyAction);
        } else {
            if (!isNotify() && !isHwTipsAction()) {
                safeIntent.setAction(action);
            } else {
                Optional<String> tipsPkgNameOpt = IntentQueryHelper.findTipsPackage(BaseApp.getApp());
                // Falls back to one of two fixed packages when findTipsPackage finds none.
                // DeviceHelper.isTargetDevice and the EMUI SDK level choose which.
                safeIntent.setPackage(tipsPkgNameOpt.orElse((DeviceHelper.isTargetDevice() || BuildEx.VERSION.EMUI_SDK_INT < 25) ? "com.huawei.android.tips" : "com.huawei.tipsove"));
                safeIntent.setAction(getHwTipsAction());
            }
        }
        // featureId goes under both "featureID" and "featureId". type is sent both as a string
        // and, under "type", as an int through CollectionUtils.toInt.
        safeIntent.putExtra("caller", "com.huawei.tips")
            .putExtra("featureID", featureId)
            .putExtra("bizCategory", bizCategory)
            .putExtra("recommendType", type)
            .putExtra("featureId", featureId)
            .putExtra("type", CollectionUtils.toInt(type));
        // Runs last, so a "pkg/action" value from notifyAction or action is split here. Its
        // package overrides any package set above.
        reFactorAction(safeIntent);
        return safeIntent;
    }

    public String getAction() {
        return this.action;
    }

    public String getBizCategory() {
        return this.bizCategory;
    }

    public String getCallee() {
        return this.callee;
    }

    public String getCaller() {
        return this.caller;
    }

    public String getChannelType() {
        return this.channelType;
    }

    public String getExtParams() {
        return this.extParams;
    }

    public String getFailMsg() {
        return this.failMsg;
    }

    public String getFeatureId() {
        return this.featureId;
    }

    /**
     * Falls back to featureId when resId is empty.
     */
    public String getFeatureResId() {
        return CollectionUtils.isEmpty(this.resId) ? this.featureId : this.resId;
    }

    public String getJumpSource() {
        return this.jumpSource;
    }

    public String getNotifyAction() {
        return this.notifyAction;
    }

    public String getResId() {
        return this.resId;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public String getType() {
        return this.type;
    }

    /**
     * Type "1" marks a dialog, while isNotify checks for "2".
     */
    public boolean isDlg() {
        return CollectionUtils.isEqual("1", this.type);
    }

    /**
     * False when featureId is empty, ends with "_f000" or contains "_f000_". For example, "x_f000"
     * and "x_f000_y" are invalid, but "x_f0001" is valid.
     */
    public boolean isFeatureIdValid() {
        if (!TextUtils.isEmpty(this.featureId) && !this.featureId.endsWith("_f000")) {
            return !this.featureId.contains("_f000_");
        }
        return false;
    }

    public boolean isFromThird() {
        return "third_dlg".equalsIgnoreCase(this.jumpSource);
    }

    public boolean isNotify() {
        return CollectionUtils.isEqual("2", this.type);
    }

    /**
     * A notification whose notifyAction is blank or resolves to nothing, so genJumpIntent takes
     * the tips-package branch for it.
     */
    private boolean isHwTipsNotification() {
        return isNotify() && (CollectionUtils.isBlank(this.notifyAction) || !isActionAvailable(this.notifyAction));
    }

    public boolean isToHwTips() {
        // && binds tighter than ||, so the third-party check applies only to the tips-action test.
        return this.isHwTipsNotification() || isFromThird() && this.isHwTipsAction();
    }

    /**
     * Returns false for a null context; otherwise returns whatever JumpRequest.start reports.
     */
    public boolean jumpOut(Context context) {
        SyncLogger.info("jumpOut");
        if (Objects.isNull(context)) {
            SyncLogger.error("ctx is null");
            return false;
        }
        SafeIntent safeIntent = genJumpIntent();
        if (context instanceof Activity) {
            // For an Activity, the ext params are parsed and handed, when present, to a
            // BeanDateSetter built on the intent.
            parseExtParams(extParams).ifPresent(new BeanDateSetter(5, safeIntent));
        } else {
            // For a non-Activity context, setFlags replaces any existing flags. The action is
            // cleared and the intent made explicit to JumpActivity, so the package and action from
            // genJumpIntent are no longer used for the launch.
            Intent intent = safeIntent.setFlags(268435456);
            intent.setAction("");
            intent.setPackage("com.huawei.tips");
            intent.setClass(context, JumpActivity.class);
            // These extras use the same keys that parseJump reads, except notifyAction, which is
            // not copied.
            intent.putExtra("recommendType", type);
            intent.putExtra("featureID", featureId);
            intent.putExtra("resId", resId);
            intent.putExtra("bizCategory", bizCategory);
            intent.putExtra("channelType", channelType);
            intent.putExtra("recommendExtParams", extParams);
            intent.putExtra("caller", caller);
            intent.putExtra("action", action);
            // A null jumpSource becomes "third_dlg", the same default that parse and parseJump
            // use.
            intent.putExtra("jump_source", jumpSource == null ? "third_dlg" : jumpSource);
        }
        JumpRequest.Builder requestBuilder = new JumpRequest.Builder();
        requestBuilder.setContext(context);
        requestBuilder.setIntent(safeIntent);
        return requestBuilder.build().start();
    }

    @Override
    public String toString() {
        return "IntentParser(featureId=" + getFeatureId() + ", resId=" + getResId() + ", action=" + getAction() + ", bizCategory=" + getBizCategory() + ", extParams=" + getExtParams() + ", timeout=" + getTimeout() + ", type=" + getType() + ", caller=" + getCaller() + ", callee=" + getCallee() + ", failMsg=" + getFailMsg() + ", jumpSource=" + getJumpSource() + ", notifyAction=" + getNotifyAction() + ", channelType=" + getChannelType() + ")";
    }

    /**
     * Collects values for IntentParser. Unset strings stay null and timeout stays 0. The setters
     * return void, so calls cannot be chained.
     */
    public static final class Builder {
        private String featureId;
        private String resId;
        private String action;

        private String bizCategory;
        private String extParams;
        private int timeout;

        private String type;
        private String caller;
        private String jumpSource;
        private String notifyAction;

        private String channelType;

        public final void setAction(String action) {
            this.action = action;
        }

        public final void setBizCategory(String bizCategory) {
            this.bizCategory = bizCategory;
        }

        /**
         * Each call creates a new IntentParser from the current values; callee and failMsg are
         * always null.
         */
        public final IntentParser build() {
            return new IntentParser(featureId, resId, action, bizCategory, extParams, timeout, type, caller, null, null, jumpSource, notifyAction, channelType);
        }

        public final void setCaller(String caller) {
            this.caller = caller;
        }

        public final void setChannelType(String channelType) {
            this.channelType = channelType;
        }

        public final void setExtParams(String extParams) {
            this.extParams = extParams;
        }

        public final void setFeatureId(String featureId) {
            this.featureId = featureId;
        }

        public final void setJumpSource(String jumpSource) {
            this.jumpSource = jumpSource;
        }

        public final void setNotifyAction(String notifyAction) {
            this.notifyAction = notifyAction;
        }

        public final void setResId(String resId) {
            this.resId = resId;
        }

        public final void setTimeout(int timeout) {
            this.timeout = timeout;
        }

        public final void setType(String type) {
            this.type = type;
        }

        @Override
        public final String toString() {
            return "IntentParser.IntentParserBuilder(featureId=" + this.featureId + ", resId=" + this.resId + ", action=" + this.action + ", bizCategory=" + this.bizCategory + ", extParams=" + this.extParams + ", timeout=" + this.timeout + ", type=" + this.type + ", caller=" + this.caller + ", callee=null, failMsg=null, jumpSource=" + this.jumpSource + ", notifyAction=" + this.notifyAction + ", channelType=" + this.channelType + ")";
        }

        /**
         * Package-private; outside code obtains a Builder through IntentParser.builder().
         */
        Builder() {
        }
    }
}
