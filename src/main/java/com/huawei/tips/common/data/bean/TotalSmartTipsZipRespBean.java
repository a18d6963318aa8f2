/*
 * Describes a downloaded zip by its local cache file, checksum and file length; the class only
 * stores and returns these values.
 */
package com.huawei.tips.common.data.bean;

import com.google.gson.annotations.SerializedName;

import com.huawei.hms.framework.common.StringUtils;

import java.io.File;

/**
 * TotalSmartTips下载zip请求响应体
 */
public class TotalSmartTipsZipRespBean {
    @SerializedName("cacheFile") private File mCacheFile;
    @SerializedName("checkSum") private String mCheckSum;
    /**
     * A long, so lengths beyond the int range fit.
     */
    @SerializedName("fileLength") private long mFileLength;

    public File getCacheFile() {
        return mCacheFile;
    }

    public String getCheckSum() {
        return mCheckSum;
    }

    public long getFileLength() {
        return mFileLength;
    }

    public void setCacheFile(File cacheFile) {
        mCacheFile = cacheFile;
    }

    public void setCheckSum(String checkSum) {
        mCheckSum = checkSum;
    }

    public void setFileLength(long fileLength) {
        mFileLength = fileLength;
    }

    @Override
    public String toString() {
        // Prints only the length and the checksum as passed through StringUtils.anonymizeMessage;
        // the cache file is left out.
        return "TotalSmartTipsZipRespBean{" +
                "fileLength=" + mFileLength +
                ", checkSum='" + StringUtils.anonymizeMessage(mCheckSum) + '\'' +
                '}';
    }
}
