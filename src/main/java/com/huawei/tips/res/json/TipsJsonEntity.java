/*
 * Gson model of a tip's JSON resource. url, title, summary and bottom are maps keyed by language
 * code, alongside a version string. TipsResLoader looks up the mapped language code in the title,
 * summary and bottom maps.
 */
package com.huawei.tips.res.json;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class TipsJsonEntity {

    /**
     * Gson leaves a map null when its key is absent from the JSON, so callers test each map with
     * CollectionUtils.isEmpty before lookup.
     */
    @SerializedName("url")
    private Map<String, String> urls;

    @SerializedName("title")
    private Map<String, String> titles;

    @SerializedName("summary")
    private Map<String, String> summaries;

    @SerializedName("bottom")
    private Map<String, String> bottoms;

    @SerializedName("version")
    private String version;

    public Map<String, String> getBottoms() {
        return bottoms;
    }

    public Map<String, String> getSummaries() {
        return summaries;
    }

    public Map<String, String> getTitles() {
        return titles;
    }

    public Map<String, String> getUrls() {
        return urls;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "TipsJsonEntity(mUrls=" + this.getUrls() + ", mTitles=" + this.getTitles() + ", mSummarys=" + this.getSummaries() + ", mBottoms=" + this.getBottoms() + ", mVersion=" + this.getVersion() + ")";
    }
}
