/*
 * Gson-filled reply of the tips query, naming the package's CDN URL, checksum and update time.
 */
package com.huawei.tips.res.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.Optional;

public final class TotalSmartTipsRespBean {

    @SerializedName("updateTime")
    private Date updateTime;

    @SerializedName("cdnUrl")
    private String cdnUrl;

    @SerializedName("checkSum")
    private String checkSum;

    public String getCdnUrl() {
        return cdnUrl;
    }

    public String getCheckSum() {
        return checkSum;
    }

    /**
     * Returns a copy, so callers can't change the stored date. A missing time reads as epoch 0,
     * which needDownload treats as never newer.
     */
    public Date getUpdateTime() {

        return Optional.ofNullable(updateTime).map(value -> new Date(value.getTime()))
                .orElse(new Date(0L));
    }

    @Override
    public String toString() {
        return "TotalSmartTipsRespBean(mUpdateTime=" + this.getUpdateTime() + ", mCdnUrl=" + this.getCdnUrl() + ", mCheckSum=" + this.getCheckSum() + ")";
    }
}
