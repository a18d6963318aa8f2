/*
 * Result of a package download, holding the cached file and its length, read by shouldUpdate for
 * verification.
 */
package com.huawei.tips.res.bean;

import com.google.gson.annotations.SerializedName;
import com.huawei.hms.framework.common.StringUtils;

import java.io.File;

public class TotalSmartTipsZipRespBean {

    @SerializedName("cacheFile")
    private File cacheFile;

    @SerializedName("fileLength")
    private long fileLength;

    @SerializedName("checkSum")
    private String checkSum;

    public File getCacheFile() {
        return cacheFile;
    }

    public void setCacheFile(final File cacheFile) {
        this.cacheFile = cacheFile;
    }

    public void setFileLength(final long fileLength) {
        this.fileLength = fileLength;
    }

    /**
     * Leaves out the cache file and passes the checksum through StringUtils.anonymizeMessage, so
     * neither appears in full in log output.
     */
    @Override
    public String toString() {
        return "TotalSmartTipsZipRespBean{" + "fileLength=" + fileLength + ", checkSum='"
                + StringUtils.anonymizeMessage(checkSum) + '\'' + '}';
    }
}
