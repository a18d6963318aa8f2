package com.huawei.tips.common.data.bean;

import serialization.SerializedKey;

public class TotalSmartTipsReqBean{

    /**
     * Serialized under the key "emui"; the constructor sets it through the setter.
     */
    @SerializedKey("emui") private String mEmuiVersion;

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
