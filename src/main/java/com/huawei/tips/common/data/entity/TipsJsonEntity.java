/*
 * One tip entry as Gson reads it from rule or res JSON: url, title, summary and bottom each arrive
 * as a string-to-string map, and version as a single string.
 */
package com.huawei.tips.common.data.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * 规则库即res库中的Json字段
 */
public class TipsJsonEntity {
    /**
     * Field names differ from the JSON keys, so keep the SerializedName values when renaming.
     */
    @SerializedName("url") private Map<String, String> mUrls;
    @SerializedName("title") private Map<String, String> mTitles;
    @SerializedName("summary") private Map<String, String> mSummarys;
    @SerializedName("bottom") private Map<String, String> mBottoms;
    @SerializedName("version") private String mVersion;

    /**
     * Getters return the held map itself, not a copy, so a caller's edits change this entity; a
     * key missing from the JSON leaves its map null.
     */
    public Map<String, String> getBottoms() {
        return mBottoms;
    }

    public Map<String, String> getSummarys() {
        return mSummarys;
    }

    public Map<String, String> getTitles() {
        return mTitles;
    }

    public Map<String, String> getUrls() {
        return mUrls;
    }

    public String getVersion() {
        return mVersion;
    }

    /**
     * Setters keep the given map reference as is.
     */
    public void setBottoms(Map<String, String> bottoms) {
        mBottoms = bottoms;
    }

    public void setSummarys(Map<String, String> summarys) {
        mSummarys = summarys;
    }

    public void setTitles(Map<String, String> title) {
        mTitles = title;
    }

    public void setUrls(Map<String, String> url) {
        mUrls = url;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    @Override
    public String toString() {
        // Prints every map in full through its own toString.
        return "TipsJsonEntity(mUrls=" + getUrls() + ", mTitles=" + getTitles() + ", mSummarys=" + getSummarys()
                + ", mBottoms=" + getBottoms() + ", mVersion=" + getVersion() + ")";
    }
}
