/*
 * Device form factors onto which DeviceUtils.getDeviceType maps the system device type.
 */
package com.huawei.tips.common.utils;

public enum DeviceType {
    PHONE,

    PHONE_FOLD,

    TABLET,

    TV,

    WATCH
}
