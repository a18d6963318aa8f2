/*
 * Lists the error outcomes reported to analytics. Each one has a numeric code, stored as its
 * decimal string, and a message label. SUCCESS carries the empty message. Codes 0 to 18 are
 * consecutive, and NET uses 200.
 */
package com.huawei.tips.common.report.ha;

import com.huawei.tips.base.util.TextUtils2;

/**
 * Ha error type
 */
public enum HaErrorType {
    SUCCESS(0, TextUtils2.empty()),
    PARAMS_ERROR(1, "params_error"),
    NO_RULE_RES(2, "no_rule_res"),
    COMPONENT_NOT_FOUND(3, "component_not_found"),
    SECURITY_EXCEPTION(4, "security_exception"),
    NO_RES(5, "no_res"),
    SMART_LEARNING_SWITCH_OFF(6, "smart_learning_switch_off"),
    TIPS_SWITCH_OFF(7, "tips_switch_off"),
    HW_TIPS_SWITCH_OFF(8, "hw_tips_switch_off"),
    HW_TIPS_NOT_EXIST(9, "hw_tips_not_exist"),
    PRIVACY_VER_UPGRADE(10, "privacy_ver_upgrade"),
    FULL_SCREEN(11, "full_screen"),
    OOBE(12, "oobe"),
    LAN_NOT_SUPPORT(13, "dialog_not_allowed"),
    SHOW_IN_ON_DAY(14, "show_in_one_day"),
    POWER_SAVE(15, "power_save"),
    // 设备不支持
    CONFIG_NOT_SUPPORT(16, "config_not_support"),
    HW_TIPS_INNER_SWITCH_OFF(17, "tips_notification_disable"),
    // 基类异常
    BASE_EXCEPTION(18, "base_exception"),
    NET(200, "net");

    private String errorCode;
    private String errorMsg;

    HaErrorType(int errorCode, String errorMsg) {
        // Stored as a string, so getErrorCode returns "0" for SUCCESS and "200" for NET.
        this.errorCode = String.valueOf(errorCode);
        this.errorMsg = errorMsg;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
