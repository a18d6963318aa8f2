/*
 * Stand-in for the EMUI system API NoExtAPIException: the unchecked error a system extension API
 * throws when the device lacks it.
 */
package com.huawei.android.util;

public class NoExtAPIException extends RuntimeException {
}
