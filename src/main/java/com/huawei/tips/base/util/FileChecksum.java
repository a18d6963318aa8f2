/*
 * Checks a file's integrity: it reads the whole file into memory, computes a SHA-256 digest,
 * passes the digest to a_2.a to get a string, and compares that string with the expected one.
 */
package com.huawei.tips.base.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * desc 文件完整性校验工具类
 *
 */
public class FileChecksum {
    /**
     * Returns an empty string for null input and null when the digest step throws.
     */
    private static String sha256(byte[] bytes) {
        if (bytes == null) {
            LogUtils.warn("bytes is null.");
            return TextUtils2.empty();
        }

        String hexStr = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");

            // The whole array goes in with one update, so memory use grows with the file's size.
            messageDigest.update(bytes);

            hexStr = com.huawei.secure.android.common.util.a_2.a(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            LogUtils.logThrowable(e);
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }

        return hexStr;
    }

    /**
     * desc 获取sha256校验串
     *
     * @param file 文件
     * @return sha256校验串str
     * String
     */
    static String fileSha256(File file) {
        // A missing file gives an empty string, while a read or digest failure leaves checksum
        // null; both make verify return false.
        if (file == null || !file.exists()) {
            LogUtils.warn("file is invalid.");
            return TextUtils2.empty();
        }

        String checksum = null;

        try {
            checksum = sha256(Files.readAllBytes(file.toPath()));
            // Only an anonymized checksum is logged.
            LogUtils.info("getFileSha256 checksum is:" + TextUtils2.anonymize(checksum));
        } catch (IOException e) {
            LogUtils.logThrowable(e);
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }

        return checksum;
    }

    /**
     * desc 文件完整性校验
     *
     * @param file 文件
     * @param checksumString 期望的sha256校验串
     * @return 结果
     * boolean
     */
    public static boolean verify(File file, String checksumString) {
        // The file must be readable, which also rules out a file that does not exist.
        if (file == null || !file.canRead() || checksumString == null) {
            LogUtils.warn("Parameter exception");
            return false;
        }

        LogUtils.info("remote checksum is " + TextUtils2.anonymize(checksumString));
        // The comparison is an exact String.equals, so letter case must match; an empty or null
        // result from fileSha256 never equals a non-empty expected value.
        if (checksumString.equals(fileSha256(file))) {
            return true;
        }

        return false;
    }
}
