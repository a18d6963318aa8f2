/*
 * Decides whether a verified download, given its path and checksum, is accepted.
 */
package com.huawei.tips.download.net;

public interface FileFilter {
    boolean accept(String filePath, String checkSum);
}
