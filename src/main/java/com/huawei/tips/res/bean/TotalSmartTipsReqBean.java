/*
 * Request body for the tips query; Gson writes the EMUI version under the JSON key emui.
 */
package com.huawei.tips.res.bean;

import com.google.gson.annotations.SerializedName;

public class TotalSmartTipsReqBean {

    @SerializedName("emui")
    private String emuiVersion;

    public TotalSmartTipsReqBean(String emuiVersion) {
        setEmuiVersion(emuiVersion);
    }

    public String getEmuiVersion() {
        return emuiVersion;
    }

    public void setEmuiVersion(String emuiVersion) {
        this.emuiVersion = emuiVersion;
    }

    @Override
    public String toString() {
        // Prints the version under the label mEmuiVersion.
        return "TotalSmartTipsReqBean(mEmuiVersion=" + this.getEmuiVersion() + ")";
    }

}
