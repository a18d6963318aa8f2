/*
 * Request body whose two fields Gson writes as deviceType and beta; the constructor fills both
 * from system properties, and the setters can override them later.
 */
package com.huawei.tips.common.data.bean;

import com.huawei.tips.base.util.TextUtils2;

import com.google.gson.annotations.SerializedName;

import com.huawei.tips.common.utils.SystemUtils;

public class SmartTipsResReqBean {
    @SerializedName("deviceType")
    private String mDeviceType;

    @SerializedName("beta")
    private int mBeta;

    public SmartTipsResReqBean() {
        // Maps the characteristics property to a device type: tablet gives pad, car gives car, and
        // default or any other value gives phone, so watch also ends up as phone.
        String characteristics = SystemUtils.getSystemProperty("ro.build.characteristics", "default");
        if (TextUtils2.equals(characteristics, "default")) {
            mDeviceType = "phone";
        } else if (TextUtils2.equals(characteristics, "tablet")) {
            mDeviceType = "pad";
        } else if (TextUtils2.equals(characteristics, "car")) {
            mDeviceType = "car";
        } else {
            mDeviceType = "phone";
        }
        // Beta is 1 only when ro.build.beta reads true; an absent property falls back to false and
        // yields 0.
        mBeta = TextUtils2.equals(SystemUtils.getSystemProperty("ro.build.beta", "false"), "true") ? 1 : 0;
    }

    public int getBeta() {
        return mBeta;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public void setBeta(int beta) {
        mBeta = beta;
    }

    public void setDeviceType(String deviceType) {
        mDeviceType = deviceType;
    }

    @Override
    public String toString() {
        return "SmartTipsResReqBean(mDeviceType=" + getDeviceType() + ", mBeta=" + getBeta() + ")";
    }
}
