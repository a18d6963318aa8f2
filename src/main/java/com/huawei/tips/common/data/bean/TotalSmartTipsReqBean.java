/*
 * Request body holding one version string, which Gson writes under the key emui; the constructor
 * goes through the setter, so both paths assign the same field.
 */
package com.huawei.tips.common.data.bean;

import com.google.gson.annotations.SerializedName;

public class TotalSmartTipsReqBean{

    @SerializedName("emui") private String mEmuiVersion;

    public TotalSmartTipsReqBean(String emuiVersion) {
        setEmuiVersion(emuiVersion);
    }

    public String getEmuiVersion() {
        return mEmuiVersion;
    }

    public void setEmuiVersion(String version) {
        mEmuiVersion = version;
    }

    @Override
    public String toString() {
        return "TotalSmartTipsReqBean(mEmuiVersion=" + getEmuiVersion() + ")";
    }
}
