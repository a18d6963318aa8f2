package com.huawei.tips.common.data.bean;

import common.CollectionUtils;

import serialization.SerializedKey;

import system.SystemPropertyUtils;

public class SmartTipsResReqBean {
    @SerializedKey("deviceType")
    private String mDeviceType;

    @SerializedKey("beta")
    private int mBeta;

    /**
     * Maps the build characteristics property to a device type: "tablet" gives "pad", "car" gives
     * "car", and anything else, including a missing property, gives "phone".
     */
    public SmartTipsResReqBean() {
        String characteristics = SystemPropertyUtils.getString("ro.build.characteristics", "default");
        if (CollectionUtils.isEqual(characteristics, "default")) {
            mDeviceType = "phone";
        } else if (CollectionUtils.isEqual(characteristics, "tablet")) {
            mDeviceType = "pad";
        } else if (CollectionUtils.isEqual(characteristics, "car")) {
            mDeviceType = "car";
        } else {
            mDeviceType = "phone";
        }
        // Beta is sent as 1 or 0 rather than a boolean.
        mBeta = SystemPropertyUtils.isBeta() ? 1 : 0;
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
