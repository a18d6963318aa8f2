/*
 * Display text for one tip. Title and summary are serialized by Gson, while the transient locale
 * is left out of JSON.
 */
package com.huawei.tips.res.json;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class TipsBean {
    @SerializedName("title")
    private String title;

    @SerializedName("summary")
    private String summary;

    private transient Locale locale;

    public Locale getLocale() {
        return locale;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Ignores its argument, so a bean holds no bottom text.
     */
    public void setBottom(String bottom) {
    }
}
