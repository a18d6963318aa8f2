/*
 * Carries one analytics event, made through the nested builder, and turns it into a string map for
 * HaReporter. report() lets the reporter initialise when the device may run Tips, then calls
 * buildParams(), which starts from buildCommonParams(). That step overwrites the device fields
 * with live system state before copying them, so the device values passed in from the builder are
 * replaced. fillDefaults() then reorders the map to the event type's field list and gives every
 * listed key a value. An event built without a type yields an empty map and reaches no onEvent
 * call.
 */
package com.huawei.tips.common.report.ha;

import android.app.Application;

import com.huawei.tips.base.BaseApp;
import com.huawei.tips.base.util.CollectionUtils;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.base.util.TextUtils2;
import com.huawei.tips.common.utils.DeviceUtils;
import com.huawei.tips.common.utils.PackageUtils;
import com.huawei.tips.common.utils.SystemUtils;
import com.huawei.tips.locale.LocaleMapper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class HaEvent {
    /**
     * Reset to the current epoch milliseconds, as decimal text, on each buildCommonParams() call.
     */
    private String mAccessTime;

    private String mAction;

    private String mApi;

    private String mAppVersion;

    private String mBizCategory;

    private String mCaller;

    private String mCdn;

    private String mClickType;

    private String mComponent;

    /**
     * Sent by buildParams() as "1" or "0" under the key conValid.
     */
    private boolean mConnValid;

    /**
     * Sent as decimal text even when it is 0, because String.valueOf never yields an empty string.
     */
    private long mCostTime;

    private String mEmui;

    /**
     * Always put as decimal text, so errCode is "0" when nothing was set, unless mErrorType
     * supplies a nonempty code that replaces it.
     */
    private int mErrCode;

    private String mErrMsg;

    private HaErrorType mErrorType;

    private String mExtParams;

    private String mFeatureId;

    /**
     * After collectDeviceInfo() this and the other switch fields hold "1" or "0" from toFlag().
     */
    private String mHiAiOpen;

    private String mHwTipsExist;

    private String mHwTipsOpen;

    private String mLang;

    /**
     * Gives the reporter type, the event id and the ordered field list; null makes buildParams()
     * return an empty map and report() stop before onEvent.
     */
    private final HaEventType mType;

    /**
     * Sent as decimal text, so 0 is sent as "0".
     */
    private int mNetState;

    private String mProduct;

    private String mRecommendType;

    private String mRequestId;

    /**
     * Sent as decimal text even when 0.
     */
    private long mRespLen;

    private String mResSource;

    private String mResult;

    private String mResVer;

    private String mRuleVer;

    private String mTimeOut;

    private String mTipsOpen;

    private String mUrl;

    /**
     * Filled by collectDeviceInfo(); buildParams() sends it under isHideRom, but
     * buildCommonParams() does not.
     */
    private String mHideRom;

    /**
     * Package-private, so events come from HaEventBuilder.build(). Every argument is stored as
     * given without checks; the device fields are overwritten later by collectDeviceInfo().
     */
    HaEvent(String product, String lang, String emui, String appVersion, String accessTime, String isHiAiEnable,
            String isTipsEnable, String isHwTipsExist, String isHwTipsEnable, long costTime, long respLen,
            HaErrorType errorType, int errorCode, String errorMsg, String requestId, String url, String api,
            String isHideRom, int netState, boolean isConnValid, String cdn,
            String recommendType, String clickType, String caller, String action,
            String featureId, String extParams, String timeOut, String resVer,
            String resSource, String bizCategory, String component, String result,
            String ruleVer, HaEventType type) {
        this.mProduct = product;
        this.mLang = lang;
        this.mEmui = emui;
        this.mAppVersion = appVersion;
        this.mAccessTime = accessTime;
        this.mHiAiOpen = isHiAiEnable;
        this.mTipsOpen = isTipsEnable;
        this.mHwTipsExist = isHwTipsExist;
        this.mHwTipsOpen = isHwTipsEnable;
        this.mCostTime = costTime;
        this.mRespLen = respLen;
        this.mErrorType = errorType;
        this.mErrCode = errorCode;
        this.mErrMsg = errorMsg;
        this.mRequestId = requestId;
        this.mUrl = url;
        this.mApi = api;
        this.mHideRom = isHideRom;
        this.mNetState = netState;
        this.mConnValid = isConnValid;
        this.mCdn = cdn;
        this.mRecommendType = recommendType;
        this.mClickType = clickType;
        this.mCaller = caller;
        this.mAction = action;
        this.mFeatureId = featureId;
        this.mExtParams = extParams;
        this.mTimeOut = timeOut;
        this.mResVer = resVer;
        this.mResSource = resSource;
        this.mBizCategory = bizCategory;
        this.mComponent = component;
        this.mResult = result;
        this.mRuleVer = ruleVer;
        this.mType = type;
    }

    /**
     * Encodes a boolean as "1" or "0", the form the map uses for every switch value.
     */
    private static String toFlag(boolean flag) {
        int returnValue;
        if (flag) {
            returnValue = 1;
        } else {
            returnValue = 0;
        }
        return String.valueOf(returnValue);
    }

    /**
     * Writes the pair only when value is non-null and not empty per TextUtils2.isEmpty. An absent
     * value leaves any earlier entry for the key in place and does not clear it, while a present
     * value overwrites it. For example, the builder's errMsg survives when the error type's
     * message is empty.
     */
    private void putIfPresent(Map<String, String> params, String key, String value) {
        Optional.ofNullable(value)
                .filter((v) -> isNotEmpty(value))
                .ifPresent((v) -> params.put(key, value));
    }

    public static HaEventBuilder builder() {
        return new HaEventBuilder();
    }


    /**
     * Produces the map that is actually sent: its keys are exactly the type's fields, in that
     * order, and any key of params not in the list is dropped. A field missing from params, or one
     * that TextUtils2.isNullOrNullString flags, becomes the empty string in both maps. Example:
     * fields [a, b] with params {b=x, c=y} give {a="", b=x}.
     */
    private LinkedHashMap<String, String> fillDefaults(Map<String, String> params) {
        LinkedHashMap<String, String> orderParams = CollectionUtils.newLinkedHashMap();
        for (String field : this.mType.getFields()) {
            if (TextUtils2.isNullOrNullString(params.get(field))) {
                params.put(field, TextUtils2.empty());
            }

            orderParams.put(field, params.getOrDefault(field, TextUtils2.empty()));
        }
        return orderParams;
    }

    /**
     * Refreshes the device fields first, so each call stamps a new accessTime and the current
     * switch states. Error details are added in two passes: first the plain code and message, then
     * the error type's code and message, which win whenever they are nonempty.
     */
    private Map<String, String> buildCommonParams() {

        collectDeviceInfo();
        Map<String, String> params = CollectionUtils.newHashMap();
        putIfPresent(params, "product", mProduct);
        putIfPresent(params, "lan", mLang);
        putIfPresent(params, "emui", mEmui);
        putIfPresent(params, "appVer", mAppVersion);
        putIfPresent(params, "accessTime", mAccessTime);
        putIfPresent(params, "isHiAiOpen", mHiAiOpen);
        putIfPresent(params, "isTipsOpen", mTipsOpen);
        putIfPresent(params, "isHwTipsExist", mHwTipsExist);
        putIfPresent(params, "isHwTipsOpen", mHwTipsOpen);
        putIfPresent(params, "errCode", String.valueOf(mErrCode));
        putIfPresent(params, "errMsg", mErrMsg);


        if (this.mErrorType != null) {
            putIfPresent(params, "errCode", this.mErrorType.getErrorCode());
            putIfPresent(params, "errMsg", this.mErrorType.getErrorMsg());
        }
        return params;
    }


    /**
     * Overwrites the identity and switch fields with current values from DeviceUtils, LocaleMapper
     * and SystemUtils. mHwTipsExist is "1" when PackageUtils finds an installed Tips package. It
     * needs BaseApp.getApplication() to be set, because the switch checks receive that
     * application.
     */
    private void collectDeviceInfo() {

        this.mProduct = DeviceUtils.getTipsProduct();
        this.mLang = LocaleMapper.getInstance().getMappedLangCode();
        this.mEmui = DeviceUtils.getEmuiVersion();
        this.mAppVersion = DeviceUtils.getVersionName();
        this.mAccessTime = String.valueOf(System.currentTimeMillis());
        Application application = BaseApp.getApplication();
        this.mHiAiOpen = toFlag(SystemUtils.isHiAiOpen(application));
        this.mTipsOpen = toFlag(SystemUtils.isTipsOpen(application));
        this.mHwTipsExist = toFlag(PackageUtils.findInstalledTipsPackage(application).isPresent());
        this.mHwTipsOpen = toFlag(DeviceUtils.isTipsPackageActive(application));
        this.mHideRom = toFlag(SystemUtils.isHideRom());
    }

    private boolean isNotEmpty(String value) {
        return !TextUtils2.isEmpty(value);
    }


    /**
     * Returns the unordered map of all values the event sends: the common block, then the business
     * keys, then timing and network values. costTime, netState and respLen are numbers turned to
     * text, so they are always present, 0 included, and conValid is always "1" or "0". A null type
     * returns an empty map without touching the device fields.
     */
    public Map<String, String> buildParams() {
        if (Objects.isNull(this.mType)) {
            return CollectionUtils.newHashMap();
        }
        Map<String, String> params = buildCommonParams();
        putIfPresent(params, "featureId", mFeatureId);
        putIfPresent(params, "recommendType", mRecommendType);
        putIfPresent(params, "action", mAction);
        putIfPresent(params, "extParams", mExtParams);
        putIfPresent(params, "caller", mCaller);

        // Applies the error type's code and message again, over the map returned by
        // buildCommonParams().
        if (this.mErrorType != null) {
            putIfPresent(params, "errCode", this.mErrorType.getErrorCode());
            putIfPresent(params, "errMsg", this.mErrorType.getErrorMsg());
        }
        putIfPresent(params, "costTime", String.valueOf(mCostTime));
        putIfPresent(params, "conValid", toFlag(mConnValid));

        putIfPresent(params, "netState", String.valueOf(mNetState));
        putIfPresent(params, "api", mApi);
        putIfPresent(params, "reqId", mRequestId);
        putIfPresent(params, "isHideRom", mHideRom);
        putIfPresent(params, "respLen", String.valueOf(mRespLen));
        putIfPresent(params, "resSource", mResSource);
        putIfPresent(params, "result", mResult);
        return params;
    }

    /**
     * The reporter is initialised only when Tips may run, but the event is passed to onEvent
     * either way. An event without a type has no fields and is not passed on.
     */
    public void report() {
        HaReporter reporter = HaReporter.getInstance();
        if (DeviceUtils.canRunTips(BaseApp.getApplication())) {
            LogUtils.info("tips allowed");
            reporter.init();
        }
        if (Objects.isNull(this.mType)) {
            return;
        }

        // fillDefaults() sets the order, so onEvent receives the keys in the type's field order
        // with no key missing.
        LinkedHashMap<String, String> params = fillDefaults(buildParams());
        reporter.onEvent(this.mType.getType(), this.mType.getEventId(), params);
    }


    /**
     * Shows the current field values, so the device fields appear as refreshed by the last
     * parameter build, or as passed in if no build has run yet.
     */
    @Override
    public String toString() {
        return "HaEvent(mProduct=" + this.mProduct + ", mLang=" + this.mLang
                + ", mEmui=" + this.mEmui + ", mAppVersion=" + this.mAppVersion
                + ", mAccessTime=" + this.mAccessTime + ", mIsHiAiEnable="
                + this.mHiAiOpen + ", mIsTipsEnable=" + this.mTipsOpen
                + ", mIsHwTipsExist=" + this.mHwTipsExist
                + ", mIsHwTipsEnable=" + this.mHwTipsOpen
                + ", mCostTime=" + this.mCostTime
                + ", mRespLen=" + this.mRespLen + ", mErrorType=" + this.mErrorType + ", mErrorCode=" + this.mErrCode
                + ", mErrorMsg=" + this.mErrMsg + ", mRequestId=" + this.mRequestId
                + ", mUrl=" + this.mUrl + ", mApi=" + this.mApi
                + ", mIsHideRom=" + this.mHideRom
                + ", mNetState=" + this.mNetState + ", mIsConnValid=" + this.mConnValid
                + ", mCdn=" + this.mCdn + ", mRecommendType=" + this.mRecommendType
                + ", mClickType=" + this.mClickType + ", mCaller=" + this.mCaller
                + ", mAction=" + this.mAction + ", mFeatureId=" + this.mFeatureId
                + ", mExtParams=" + this.mExtParams + ", mTimeOut=" + this.mTimeOut
                + ", mResVer=" + this.mResVer + ", mResSource=" + this.mResSource
                + ", mBizCategory=" + this.mBizCategory + ", mComponent=" + this.mComponent
                + ", mResult=" + this.mResult + ", mRuleVer=" + this.mRuleVer + ", type=" + this.mType + ")";
    }


    /**
     * Collects values through chained setters and passes them to the HaEvent constructor in
     * build(). Device fields with no setter, such as product, lang or emui, stay null;
     * collectDeviceInfo() fills them later. Numeric fields left unset stay 0.
     */
    public static class HaEventBuilder {
        private String mAction;

        private String mApi;

        private String mAppVersion;

        private String mCaller;

        private String mHiAiOpen;

        private String mHwTipsExist;

        private String mHwTipsOpen;

        private String mTipsOpen;

        private String mHideRom;

        private String mProduct;

        private String mLang;

        private String mEmui;

        private String mAccessTime;

        private long mCostTime;

        private long mRespLen;

        private HaErrorType mErrorType;

        private int mErrCode;

        private String mErrMsg;

        private String mRequestId;

        private String mUrl;

        private int mNetState;

        private boolean mConnValid;

        private String mCdn;

        private String mRecommendType;

        private String mClickType;

        private String mFeatureId;

        private String mExtParams;

        private String mTimeOut;

        private String mResVer;

        private String mResSource;

        private String mBizCategory;

        private String mComponent;

        private String mResult;

        private String mRuleVer;

        private HaEventType type;

        HaEventBuilder() {
        }

        public HaEventBuilder action(String action) {
            this.mAction = action;
            return this;
        }

        public HaEventBuilder api(String api) {
            this.mApi = api;
            return this;
        }

        public HaEventBuilder bizCategory(String bizCategory) {
            this.mBizCategory = bizCategory;
            return this;
        }

        /**
         * Can be called more than once, and each call makes a new event from the current builder
         * state. Without type(), the event builds no parameters and report() stops before onEvent.
         */
        public HaEvent build() {
            return new HaEvent(this.mProduct, this.mLang, this.mEmui, this.mAppVersion,
                    this.mAccessTime, this.mHiAiOpen, this.mTipsOpen, this.mHwTipsExist, this.mHwTipsOpen,
                    this.mCostTime, this.mRespLen, this.mErrorType, this.mErrCode, this.mErrMsg, this.mRequestId,
                    this.mUrl, this.mApi, this.mHideRom, this.mNetState, this.mConnValid, this.mCdn, this.mRecommendType,
                    this.mClickType, this.mCaller, this.mAction, this.mFeatureId, this.mExtParams, this.mTimeOut,
                    this.mResVer, this.mResSource, this.mBizCategory, this.mComponent, this.mResult, this.mRuleVer, this.type);
        }

        public HaEventBuilder caller(String caller) {
            this.mCaller = caller;
            return this;
        }

        public HaEventBuilder cdn(String cdn) {
            this.mCdn = cdn;
            return this;
        }

        public HaEventBuilder costTime(long costTime) {
            this.mCostTime = costTime;
            return this;
        }

        /**
         * Used for errCode only when no error type supplies a nonempty code.
         */
        public HaEventBuilder errorCode(int errorCode) {
            this.mErrCode = errorCode;
            return this;
        }

        public HaEventBuilder errorMsg(String errorMsg) {
            this.mErrMsg = errorMsg;
            return this;
        }

        /**
         * A nonempty code or message from this type replaces the value set by errorCode() or
         * errorMsg().
         */
        public HaEventBuilder errorType(HaErrorType errorType) {
            this.mErrorType = errorType;
            return this;
        }

        public HaEventBuilder extParams(String extParams) {
            this.mExtParams = extParams;
            return this;
        }

        public HaEventBuilder featureId(String featureId) {
            this.mFeatureId = featureId;
            return this;
        }

        /**
         * Reported as "1" or "0" under the key conValid.
         */
        public HaEventBuilder connValid(boolean connValid) {
            this.mConnValid = connValid;
            return this;
        }

        public HaEventBuilder netState(int netState) {
            this.mNetState = netState;
            return this;
        }

        public HaEventBuilder recommendType(String recommendType) {
            this.mRecommendType = recommendType;
            return this;
        }

        public HaEventBuilder requestId(String requestId) {
            this.mRequestId = requestId;
            return this;
        }

        public HaEventBuilder respLen(long respLen) {
            this.mRespLen = respLen;
            return this;
        }

        public HaEventBuilder timeOut(String timeOut) {
            this.mTimeOut = timeOut;
            return this;
        }

        /**
         * Required; without it the event builds no parameters.
         */
        public HaEventBuilder type(HaEventType type) {
            this.type = type;
            return this;
        }

        @Override
        public String toString() {
            return "HaEvent.HaEventBuilder(product=" + this.mProduct + ", lang=" + this.mLang
                    + ", emui=" + this.mEmui + ", appVersion=" + this.mAppVersion
                    + ", accessTime=" + this.mAccessTime + ", isHiAiEnable="
                    + this.mHiAiOpen + ", isTipsEnable=" + this.mTipsOpen + ", isHwTipsExist=" + this.mHwTipsExist
                    + ", isHwTipsEnable=" + this.mHwTipsOpen
                    + ", costTime=" + this.mCostTime + ", respLen=" + this.mRespLen + ", errorType=" + this.mErrorType
                    + ", errorCode=" + this.mErrCode + ", errorMsg=" + this.mErrMsg + ", requestId=" + this.mRequestId
                    + ", url=" + this.mUrl + ", api=" + this.mApi + ", isHideRom=" + this.mHideRom + ", netState=" + this.mNetState
                    + ", isConnValid=" + this.mConnValid + ", cdn=" + this.mCdn + ", recommendType="
                    + this.mRecommendType + ", clickType=" + this.mClickType + ", caller=" + this.mCaller
                    + ", action=" + this.mAction + ", featureId=" + this.mFeatureId
                    + ", extParams=" + this.mExtParams + ", timeOut=" + this.mTimeOut + ", resVer=" + this.mResVer
                    + ", resSource=" + this.mResSource + ", bizCategory=" + this.mBizCategory + ", component=" + this.mComponent
                    + ", result=" + this.mResult + ", ruleVer=" + this.mRuleVer + ", type=" + this.type + ")";
        }
    }


}
