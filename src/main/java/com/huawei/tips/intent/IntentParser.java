/*
 * Holds the fields of a jump request that arrives as a SafeBundle and turns them back into a
 * SafeIntent, which is launched through IntentJumper. parseBundle and parseRecommendBundle read
 * two different key sets into the builder, trimming and bounding each string; parseBundle also
 * rewrites the action for requests from the third_dlg source. toSafeIntent rebuilds an intent,
 * pinning the Tips package and a resolved action when the type is "2" or the action is one of
 * three known ones, and finally splits any package/action composite. launch sends that intent
 * directly from an Activity; from any other context it reroutes all raw fields through
 * JumpActivity under the keys parseBundle reads.
 */
package com.huawei.tips.intent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.huawei.secure.android.common.intent.SafeBundle;
import com.huawei.secure.android.common.intent.SafeIntent;
import com.huawei.tips.base.BaseApp;
import com.huawei.tips.base.util.IntParser;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.base.util.TextUtils2;
import com.huawei.tips.common.ui.JumpActivity;
import com.huawei.tips.common.utils.DeviceUtils;
import com.huawei.tips.common.utils.PackageUtils;
import com.huawei.tips.support.FeatureUtil;

import java.util.Objects;
import java.util.Optional;

/**
 * parse a whole external intent to internal data, and revert back to an intent if needed
 */
public class IntentParser {

    /**
     * Values are set once through the builder; only adjustAction reassigns a field afterwards,
     * namely action.
     */
    private String featureId;
    private String resId;
    private String action;
    private String bizCategory;
    private String extParams;
    /**
     * Stays 0 unless parseRecommendBundle sets it, where the default is 2100.
     */
    private int timeout;
    private String type;
    private String caller; // caller package name
    private String callee; // never set by the builder
    private String failMsg; // never set by the builder
    private String jumpSource;

    public static class IntentParserBuilder {
        private String featureId;
        private String resId;
        private String action;
        private String bizCategory;
        private String extParams;
        private int timeout;
        private String type;
        private String caller;
        private String callee;
        private String failMsg;
        private String jumpSource;

        IntentParserBuilder() {
            // mute in constructor
        }

        public IntentParserBuilder setAction(String action) {
            this.action = action;
            return this;
        }

        public IntentParserBuilder setBizCategory(String bizCategory) {
            this.bizCategory = bizCategory;
            return this;
        }

        public IntentParser build() {
            return new IntentParser(this.featureId, this.resId, this.action, this.bizCategory,
                    this.extParams, this.timeout, this.type, this.caller, this.callee, this.failMsg,
                    this.jumpSource);
        }

        public IntentParserBuilder setCaller(String caller) {
            this.caller = caller;
            return this;
        }

        public IntentParserBuilder setExtParams(String extParams) {
            this.extParams = extParams;
            return this;
        }

        public IntentParserBuilder setFeatureId(String featureId) {
            this.featureId = featureId;
            return this;
        }

        public IntentParserBuilder setJumpSource(String source) {
            this.jumpSource = source;
            return this;
        }

        public IntentParserBuilder setResId(String resId) {
            this.resId = resId;
            return this;
        }

        public IntentParserBuilder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public IntentParserBuilder setType(String type) {
            this.type = type;
            return this;
        }

        @Override
        public String toString() {
            return "IntentParser.IntentParserBuilder(featureId=" + this.featureId + ", resId=" + this.resId
                + ", action=" + this.action + ", bizCategory=" + this.bizCategory + ", extParams=" + this.extParams
                + ", timeout=" + this.timeout + ", type=" + this.type + ", caller=" + this.caller + ", callee="
                + this.callee + ", failMsg=" + this.failMsg + ", jumpSource=" + this.jumpSource + ")";
        }
    }

    IntentParser(String featureId, String resId, String action, String bizCategory, String extParams, int timeout,
                 String type, String caller, String callee, String failMsg, String jumpSource) {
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
    }

    private static int getIntParam(SafeBundle params, String key, int defaultValue) {
        return params.getInt(key, defaultValue);
    }

    /**
     * parse intent from client request
     * @param params request bundle
     * @return IntentParser instance, empty if fail, check logs for parsed items
     */
    public static Optional<IntentParser> parseBundle(SafeBundle params) {
        // A null or empty bundle yields Optional.empty(); otherwise the result is always present,
        // since build() returns a new object.
        if (Objects.isNull(params) || params.isEmpty()) {
            LogUtils.error("bundle is null or empty");
            return Optional.empty();
        } else {
            IntentParserBuilder builder = IntentParser.builder();
            builder.setFeatureId(getStringParam(params, "featureID"));
            builder.setResId(getStringParam(params, "resId"));
            // Missing keys fall back to defaults: recommendType becomes "2" and jump_source
            // becomes "third_dlg". A bare bundle is therefore treated as a type-two third_dlg
            // request, and adjustAction rewrites its action.
            builder.setType(getStringParamOrDefault(params, "recommendType", "2"));
            builder.setAction(getStringParam(params, "action"));
            builder.setBizCategory(getStringParam(params, "bizCategory"));
            builder.setExtParams(getStringParam(params, "recommendExtParams"));
            builder.setCaller(getStringParam(params, "caller"));
            builder.setJumpSource(getStringParamOrDefault(params, "jump_source", "third_dlg"));

            IntentParser parsed = builder.build();
            // Runs after build so that resolveAction sees the parsed featureId and action.
            // Example: featureID "newfeaturebanner" with action "x" and no jump_source ends with
            // the ACTION_JUMP_TO_NEW_BANNER action.
            parsed.adjustAction();
            LogUtils.info("IntentParser:" + parsed);
            return Optional.ofNullable(parsed);
        }
    }

    private static String getStringParam(SafeBundle params, String key) {
        return getStringParamOrDefault(params, key, TextUtils2.empty());
    }

    /**
     * Both helpers trim the value and pass it to TextUtils2.substring with range 0 to 1024,
     * bounding parsed strings to that range. A missing key gives the default, which is trimmed
     * too.
     */
    private static String getStringParamOrDefault(SafeBundle params, String key, String defaultValue) {
        String val = params.getString(key, defaultValue);
        return TextUtils2.substring(val.trim(), 0, 1024);
    }

    /**
     * split composed action to ACTION_INTENT & PACKAGE_INTENT, ignore if invalid action
     * @param safeIntent model intent
     */
    public static void splitActionPackage(SafeIntent safeIntent) {
        if (Objects.isNull(safeIntent)) {
            LogUtils.warn("safeIntent null");
            return;
        }
        String composedAction = safeIntent.getAction();
        if (TextUtils2.isEmpty(composedAction)) {
            LogUtils.warn("action null");
            return;
        }
        // composed form: package/action[/rest]; a plain action without '/' is left untouched
        String[] pieces = composedAction.split("/", 3);
        // Example: "pkg.a/ACT_B/extra" sets package pkg.a and action ACT_B and drops the rest;
        // "ACT_B" splits into one piece and is left as it is.
        if (pieces.length >= 2) {
            safeIntent.setPackage(pieces[0]);
            safeIntent.setAction(pieces[1]);
        }
    }

    /**
     * Only parseBundle calls this; parseRecommendBundle keeps the action as read.
     */
    private void adjustAction() {
        if (isThirdDlgSource()) {
            // external action is replaced by a resolved Tips action
            action = resolveAction();
        }
    }

    public static IntentParserBuilder builder() {
        return new IntentParserBuilder();
    }

    /**
     * Checks run in order. An empty featureId gives ACTION_VIEW_TIPS. An action equal to
     * ACTION_FEATURE_ID, ignoring case, keeps it. featureId newfeaturebanner gives the banner
     * action, and anything else gives ACTION_FEATURE_ID. So the banner action is chosen only when
     * the current action is not ACTION_FEATURE_ID, and the result never carries a package prefix.
     */
    private String resolveAction() {
        if (TextUtils2.isEmpty(this.featureId)) {
            return "com.huawei.emuimanual.ACTION_VIEW_TIPS";
        }
        if ("com.huawei.android.tips.ACTION_FEATURE_ID".equalsIgnoreCase(this.action)) {
            return "com.huawei.android.tips.ACTION_FEATURE_ID";
        }
        if (TextUtils2.equalsIgnoreCase(this.featureId, "newfeaturebanner")) {
            return "com.huawei.android.tips.ACTION_JUMP_TO_NEW_BANNER";
        }
        return "com.huawei.android.tips.ACTION_FEATURE_ID";
    }

    /**
     * Uses contains rather than equality, so a composite such as a package, a slash and the
     * ACTION_FEATURE_ID string also counts as known.
     */
    private boolean isKnownAction() {
        return TextUtils2.contains(this.action, "com.huawei.emuimanual.ACTION_VIEW_TIPS")
            || TextUtils2.contains(this.action, "com.huawei.android.tips.ACTION_FEATURE_ID")
            || TextUtils2.contains(this.action, "com.huawei.android.tips.ACTION_JUMP_TO_NEW_BANNER");
    }

    /**
     * Reads the recommend* key set: recommendTargetPackage becomes the action, recommendTimeout
     * defaults to 2100, recommendType has no default and jump_source defaults to "third_dlg". The
     * caller key is not read.
     */
    public static Optional<IntentParser> parseRecommendBundle(SafeBundle params) {
        if (Objects.isNull(params) || params.isEmpty()) {
            LogUtils.error("bundle is null or empty");
            return Optional.empty();
        } else {
            IntentParserBuilder builder = IntentParser.builder();
            builder.setFeatureId(getStringParam(params, "recommendFeatureid"));
            builder.setResId(getStringParam(params, "recommendResId"));
            builder.setType(getStringParam(params, "recommendType"));
            builder.setAction(getStringParam(params, "recommendTargetPackage"));
            builder.setBizCategory(getStringParam(params, "recommendBizCategory"));
            builder.setTimeout(getIntParam(params, "recommendTimeout", 2100));
            builder.setExtParams(getStringParam(params, "recommendExtParams"));
            builder.setJumpSource(getStringParamOrDefault(params, "jump_source", "third_dlg"));
            return Optional.ofNullable(builder.build());
        }
    }

    /**
     * parser extensible parameters, this extQueryParam generally contains
     * some business feature like key of system settings
     * @param extParams raw extensible params, target like: key1=val1;key2=val2;...;keyN=valN
     * @return parsed params bundle, empty if extParams invalid
     */
    public static Optional<SafeBundle> parseExtParams(String extParams) {
        // params example: key1=val1;key2=val2;...;keyN=valN
        if (TextUtils2.isEmpty(extParams)) {
            return Optional.empty();
        }
        SafeBundle bundle = new SafeBundle();
        // Example: "a=1; b = 2;;c;d=x=y" gives a="1", b="2" and d="x=y". The empty segment and
        // "c", which has no '=', are skipped, and a repeated key keeps its last value because
        // putString replaces it.
        for (String keyVal : extParams.split(";")) {
            if (!TextUtils2.isEmpty(keyVal)) {
                String[] kvPair = keyVal.split("=", 2);
                if (kvPair.length == 2) {
                    bundle.putString(kvPair[0].trim(), kvPair[1].trim());
                }
            }
        }
        return Optional.ofNullable(bundle);
    }

    /**
     * generate a local intent to jump to Tips application
     * this local intent generally has custom components, like action/package/extra bundle
     * @return normalized intent
     */
    public SafeIntent toSafeIntent() {
        SafeIntent safeIntent = new SafeIntent(new Intent());
        safeIntent.setAction(action);
        // Only when the type is "2" or the action is known is the intent rewritten. The package is
        // pinned to the installed Tips package found by PackageUtils, or else to its default name,
        // and the action is resolved; otherwise the stored action is used as it is.
        if (isTypeTwo() || isKnownAction()) {
            Optional<String> foundPkg = PackageUtils.findInstalledTipsPackage(BaseApp.getApplication());
            safeIntent.setPackage(foundPkg.orElse(PackageUtils.getTipsPackageName()));
            // update into resolved action
            safeIntent.setAction(resolveAction());
        }
        // featureId is stored under both "featureID" and "featureId", and "type" carries
        // recommendType parsed by IntParser with 1 as the fallback, e.g. "2" gives 2. The caller
        // extra is this app's own package, not the stored caller.
        safeIntent.putExtra("caller", DeviceUtils.getPackageName())
               .putExtra("featureID", featureId)
               .putExtra("bizCategory", bizCategory)
               .putExtra("recommendType", type)
               .putExtra("featureId", featureId)
               .putExtra("type", IntParser.parseInt(type, 1));
        // Runs last, so a composite action like "pkg/ACT" overrides any package set above; a
        // resolved action contains no '/' and is unaffected.
        splitActionPackage(safeIntent);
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
     * resId wins when non-empty; otherwise featureId is returned, which may itself be empty.
     */
    public String getFeatureOrResId() {
        return TextUtils2.isEmpty(this.resId) ? this.featureId : this.resId;
    }

    public String getJumpSource() {
        return this.jumpSource;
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
     * Splits a composite action first, so a package/action string is tested as that target package
     * plus its action.
     */
    public boolean isActionResolvable() {
        if (TextUtils2.isEmpty(this.action)) {
            LogUtils.info("action is empty");
            return false;
        }
        SafeIntent safeIntent = new SafeIntent(new Intent());
        safeIntent.setAction(this.action);
        splitActionPackage(safeIntent);
        return IntentJumper.isResolvable(safeIntent);
    }

    public boolean isTypeOne() {
        return TextUtils2.equalsIgnoreCase("1", this.type);
    }

    public boolean isFeatureAvailable() {
        return FeatureUtil.isSupportedName(this.featureId);
    }

    public boolean isThirdDlgSource() {
        return "third_dlg".equalsIgnoreCase(this.jumpSource);
    }

    @Override
    public String toString() {
        return "IntentParser(featureId=" + this.getFeatureId() + ", resId=" + this.getResId() + ", action="
            + this.getAction() + ", bizCategory=" + this.getBizCategory() + ", extParams=" + this.getExtParams()
            + ", timeout=" + this.getTimeout() + ", type=" + this.getType() + ", caller=" + this.getCaller()
            + ", callee=" + this.getCallee() + ", failMsg=" + this.getFailMsg() + ", jumpSource=" + this.getJumpSource()
            + ")";
    }

    public boolean isTypeTwo() {
        return TextUtils2.equalsIgnoreCase("2", type);
    }

    /**
     * True for type "2", or for third_dlg requests whose action contains one of the three known
     * actions.
     */
    public boolean isDirectLaunch() {
        return isTypeTwo() || (isThirdDlgSource() && isKnownAction());
    }

    public boolean launch(Context ctx) {
        LogUtils.info("jumpOut");

        if (Objects.isNull(ctx)) {
            LogUtils.warn("ctx is null");
            return false;
        }

        // In the non-Activity branch, the action and package set by toSafeIntent are replaced, but
        // its extras remain alongside the raw fields added there.
        SafeIntent safeIntent = this.toSafeIntent();
        // The keys put in this branch are the ones parseBundle reads, and a null jumpSource is
        // sent as "third_dlg", its default there. extParams stays a raw string here, while the
        // Activity branch expands it into extras.
        if (!(ctx instanceof Activity)) {
            // non-Activity contexts go through JumpActivity in a new task
            safeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .setAction(TextUtils2.empty())
                    .setPackage(DeviceUtils.getPackageName())
                    .setClass(ctx, JumpActivity.class)
                    .putExtra("recommendType", type)
                    .putExtra("featureID", featureId)
                    .putExtra("resId", resId)
                    .putExtra("bizCategory", bizCategory)
                    .putExtra("recommendExtParams", extParams)
                    .putExtra("caller", caller)
                    .putExtra("action", action)
                    .putExtra("jump_source", jumpSource == null ? "third_dlg" : jumpSource);
        } else {
            // parser extensible parameter as bundle
            parseExtParams(extParams).ifPresent(bundle -> safeIntent.putExtras(bundle.getBundle()));
        }
        // jump tries an activity, then a service, then a broadcast with the same intent, and
        // returns false when none can be started.
        IntentJumper.IntentJumperBuilder jumperBuilder = IntentJumper.builder();
        jumperBuilder.setContext(ctx);
        jumperBuilder.setIntent(safeIntent);
        return jumperBuilder.build().jump();
    }
}
