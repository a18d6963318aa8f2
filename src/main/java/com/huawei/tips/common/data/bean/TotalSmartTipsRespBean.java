/*
 * Response body with a checksum, a CDN URL and an update time, read by Gson. The time is copied on
 * every store and every read, so no caller shares the stored Date. Setting null is ignored, and an
 * unset time reads as new Date(0).
 */
package com.huawei.tips.common.data.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.Optional;

/**
 * 远程拉取总包响应体
 */
public final class TotalSmartTipsRespBean {
    @SerializedName("checkSum") private String mCheckSum;

    @SerializedName("cdnUrl") private String mCdnUrl;

    @SerializedName("updateTime") private Date mUpdateTime;

    /**
     * Both static helpers call getTime on their argument, so null input throws
     * NullPointerException.
     */
    public static Date copyUpdateTime(Date date) {
        return cloneDate(date);
    }

    public static void assignUpdateTime(TotalSmartTipsRespBean bean, Date date) {
        bean.storeUpdateTime(date);
    }

    private static Date cloneDate(Date input) {
        return new Date(input.getTime());
    }

    private void storeUpdateTime(Date input) {
        this.mUpdateTime = new Date(input.getTime());
    }

    public String getCdnUrl() {
        return mCdnUrl;
    }

    public String getCheckSum() {
        return mCheckSum;
    }

    public Date getUpdateTime() {
        return Optional.ofNullable(mUpdateTime).map(TotalSmartTipsRespBean::cloneDate).orElse(new Date(0));
    }

    public void setCdnUrl(String cdnUrl) {
        mCdnUrl = cdnUrl;
    }

    public void setCheckSum(String checkSum) {
        mCheckSum = checkSum;
    }

    public void setUpdateTime(Date updateTime) {
        // Null keeps the previous update time rather than clearing it.
        Optional.ofNullable(updateTime).ifPresent(v -> storeUpdateTime(v));
    }

    @Override
    public String toString() {
        return "TotalSmartTipsRespBean(mUpdateTime=" + getUpdateTime() + ", mCdnUrl=" + getCdnUrl() + ", mCheckSum="
                + getCheckSum() + ")";
    }
}
