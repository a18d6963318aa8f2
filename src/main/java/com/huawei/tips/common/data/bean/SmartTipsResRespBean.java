/*
 * Response body that Gson fills from flat rule and resource fields; getRes and getRules wrap those
 * fields into ResProp objects on first call and cache them. The update time is held as a private
 * Date copy: it is copied when stored and when read, a null set is ignored, and an unset time
 * reads back as epoch zero.
 */
package com.huawei.tips.common.data.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.Optional;

/**
 * SmartTips规则请求适配返回体
 */
public class SmartTipsResRespBean {
    @SerializedName("rulesUrl") private String mRulesUrl;
    @SerializedName("ruleCheckSum") private String mRuleCheckSum;
    @SerializedName("ruleVersion") private String mRuleVersion;
    @SerializedName("resUrl") private String mResUrl;
    @SerializedName("resCheckSum") private String mResCheckSum;
    @SerializedName("lastUpdateTime") private Date mLastUpdateTime;

    /**
     * Transient, so Gson neither reads nor writes these; they exist only once a getter builds them
     * or a setter supplies them.
     */
    private transient ResProp mRes;
    private transient ResProp mRules;

    /**
     * 构造ResProp
     */
    public ResProp getRes() {
        // Built once from the current checksum and URL; later calls to setResUrl or setResCheckSum
        // do not reach the cached object unless setRes(null) clears it first.
        if (mRes == null) {
            mRes = new ResProp();
            mRes.setCheckSum(mResCheckSum);
            mRes.setCdnUrl(mResUrl);
        }
        return mRes;
    }

    /**
     * 构造ResProp
     */
    public ResProp getRules() {
        if (mRules == null) {
            mRules = new ResProp();
            mRules.setCheckSum(mRuleCheckSum);
            mRules.setCdnUrl(mRulesUrl);
            // Only the rules object gets a version; in both objects the size stays 0 because
            // nothing here sets it.
            mRules.setVersion(mRuleVersion);
        }
        return mRules;
    }

    /**
     * Stores a copy of date, so later changes to the caller's Date leave the bean untouched; a
     * null date throws NullPointerException from getTime.
     */
    public static void assignLastUpdateTime(SmartTipsResRespBean bean, Date date) {
        bean.storeLastUpdateTime(date);
    }

    /**
     * Returns an independent Date with the same millisecond value; null input throws
     * NullPointerException.
     */
    public static Date copyLastUpdateTime(Date date) {
        return cloneDate(date);
    }

    private static Date cloneDate(Date input) {
        return new Date(input.getTime());
    }

    private void storeLastUpdateTime(Date input) {
        mLastUpdateTime = new Date(input.getTime());
    }

    public Date getLastUpdateTime() {
        // Never returns the stored instance or null: a set time comes back as a fresh copy, an
        // unset one as new Date(0).
        return Optional.ofNullable(mLastUpdateTime).map(SmartTipsResRespBean::cloneDate).orElse(new Date(0));
    }

    public String getResCheckSum() {
        return mResCheckSum;
    }

    public String getResUrl() {
        return mResUrl;
    }

    public String getRuleCheckSum() {
        return mRuleCheckSum;
    }

    public String getRuleVersion() {
        return mRuleVersion;
    }

    public String getRulesUrl() {
        return mRulesUrl;
    }

    public void setLastUpdateTime(Date lastUpdateTime) {
        // A null argument leaves any earlier time in place instead of clearing it.
        Optional.ofNullable(lastUpdateTime).ifPresent((t) -> storeLastUpdateTime(t));
    }

    public void setRes(ResProp res) {
        mRes = res;
    }

    public void setResCheckSum(String resCheckSum) {
        mResCheckSum = resCheckSum;
    }

    public void setResUrl(String resUrl) {
        mResUrl = resUrl;
    }

    public void setRuleCheckSum(String ruleCheckSum) {
        mRuleCheckSum = ruleCheckSum;
    }

    public void setRuleVersion(String ruleVersion) {
        mRuleVersion = ruleVersion;
    }

    public void setRules(ResProp rules) {
        mRules = rules;
    }

    public void setRulesUrl(String rulesUrl) {
        mRulesUrl = rulesUrl;
    }

    @Override
    public String toString() {
        // Calling getRes and getRules here builds and caches the ResProp objects as a side effect.
        return "SmartTipsResRespBean(mRulesUrl=" + getRulesUrl() + ", mRuleCheckSum=" + getRuleCheckSum()
                + ", mRuleVersion=" + getRuleVersion() + ", mResUrl=" + getResUrl() + ", mResCheckSum="
                + getResCheckSum() + ", mLastUpdateTime=" + getLastUpdateTime() + ", mRes=" + getRes() + ", mRules="
                + getRules() + ")";
    }

    /**
     * 资源
     */
    public static class ResProp {
        @SerializedName("checkSum") private String mCheckSum;
        @SerializedName("cdnUrl") private String mCdnUrl;
        @SerializedName("version") private String mVersion;
        @SerializedName("size") private int mSize;

        public String getCdnUrl() {
            return mCdnUrl;
        }

        public String getCheckSum() {
            return mCheckSum;
        }

        public int getSize() {
            return mSize;
        }

        public String getVersion() {
            return mVersion;
        }

        public void setCdnUrl(String cdnUrl) {
            mCdnUrl = cdnUrl;
        }

        public void setCheckSum(String checkSum) {
            mCheckSum = checkSum;
        }

        public void setSize(int size) {
            mSize = size;
        }

        public void setVersion(String version) {
            mVersion = version;
        }

        @Override
        public String toString() {
            return "SmartTipsResRespBean.ResProp(mCheckSum=" + getCheckSum() + ", mCdnUrl=" + getCdnUrl()
                    + ", mVersion=" + getVersion() + ", mSize=" + getSize() + ")";
        }
    }
}
