/*
 * Single-value form of a tip, with one title, URL, summary, bottom text and version, plus the
 * Locale those strings are for.
 */
package com.huawei.tips.common.data.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

/**
 * TipsResEntity
 */
public class TipsResEntity {
    @SerializedName("title") private String mTitle; // 标题
    /**
     * Unlike title, summary and bottom, these two carry no SerializedName annotation.
     */
    private String mUrl; // 跳转地址
    /**
     * With Gson's default naming, these two use their field names, mUrl and mVersion, as JSON
     * keys.
     */
    private String mVersion; // 版本号
    @SerializedName("summary") private String mSummary; // 摘要
    @SerializedName("bottom") private String mBottom; // 底部文案
    /**
     * Transient, so Gson skips it; an instance read from JSON has a null locale until setLocale is
     * called.
     */
    private transient Locale mLocale; // 当前语种

    public String getBottom() {
        return mBottom;
    }

    public Locale getLocale() {
        return mLocale;
    }

    public String getSummary() {
        return mSummary;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getVersion() {
        return mVersion;
    }
    /**
     * The parameters share the field names, so each setter needs this to reach the field.
     */
    public void setBottom(String mBottom) {
        this.mBottom = mBottom;
    }
    public void setLocale(Locale mLocale) {
        this.mLocale = mLocale;
    }

    public void setSummary(String mSummary) {
        this.mSummary = mSummary;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public void setVersion(String mVersion) {
        this.mVersion = mVersion;
    }
}
