/*
 * Stand-in for the secure util library's SecurityCommonException: the checked error the unzip
 * helper d throws when an archive fails its safety checks.
 */
package com.huawei.secure.android.common.util;

public class SecurityCommonException extends Exception {
    public SecurityCommonException(String message) {
        super(message);
    }
}
