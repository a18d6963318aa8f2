/*
 * Stand-in for the HMS GRS library's CountryCodeBean: the device's country and where it came from
 * (here the default locale, source "LOCALE_INFO"; "UNKNOWN" when the locale has no country).
 */
package com.huawei.hms.framework.network.grs.local.model;

import java.util.Locale;

public class CountryCodeBean {
    private final String countryCode;

    private final String countrySource;

    public CountryCodeBean() {
        String country = Locale.getDefault().getCountry();
        countryCode = country.isEmpty() ? "UNKNOWN" : country;
        countrySource = country.isEmpty() ? "UNKNOWN" : "LOCALE_INFO";
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountrySource() {
        return countrySource;
    }
}
