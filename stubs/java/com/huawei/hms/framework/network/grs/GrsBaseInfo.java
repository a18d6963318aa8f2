/*
 * Stand-in for the HMS GRS library's GrsBaseInfo: the app name and serving country that GRS
 * routes for.
 */
package com.huawei.hms.framework.network.grs;

public class GrsBaseInfo {
    private String appName;

    private String countrySource;

    private String serCountry;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setCountrySource(String countrySource) {
        this.countrySource = countrySource;
    }

    public void setSerCountry(String serCountry) {
        this.serCountry = serCountry;
    }

    public String getSerCountry() {
        return serCountry;
    }
}
