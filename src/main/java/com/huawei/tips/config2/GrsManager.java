/*
 * Builds a country-aware GrsBaseInfo once, initializes the GrsApi library with it, and then hands
 * out URLs for fixed service names. Access goes through getInstance, which returns empty when
 * DeviceUtils.shouldSkipSetup says so. Otherwise the holder class creates the single instance, and
 * its constructor runs initSdk before any URL query can happen. The country comes from
 * GrsApi.getCountryCode and is replaced from a bundled properties map when it is unknown or
 * locale-derived. URL lookups are either asynchronous with a callback or synchronous.
 */
package com.huawei.tips.config2;

import android.content.Context;

import com.huawei.hms.framework.network.grs.GrsApi;
import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.hms.framework.network.grs.IQueryUrlCallBack;
import com.huawei.hms.framework.network.grs.local.model.CountryCodeBean;
import com.huawei.tips.base.BaseApp;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.base.util.TextUtils2;
import com.huawei.tips.common.utils.DeviceUtils;
import com.huawei.tips.common.utils.FileUtils;
import com.huawei.tips.common.utils.SystemUtils;

import java.util.Optional;
import java.util.Properties;

/**
 * Wrapper around GRS sdk, class to provide URLs for different keys
 */
public class GrsManager {

    /**
     * The JVM initializes this holder only on the first call to holderInstance, and only once, so
     * GrsManager is constructed and the SDK initialized at that moment.
     */
    private static class SingletonHolder {
        private static final GrsManager INSTANCE = new GrsManager();
    }

    public interface UrlCallback {
        void onUrlReady(String url);
    }

    private static GrsBaseInfo buildBaseInfo() {
        Context appCtx = BaseApp.getApplication();
        CountryCodeBean countryCodeBean = GrsApi.getCountryCode(appCtx, false);
        String countryCode = countryCodeBean.getCountryCode();
        String countrySource = countryCodeBean.getCountrySource();

        GrsBaseInfo grsBaseInfo = new GrsBaseInfo();
        grsBaseInfo.setAppName("tips");
        grsBaseInfo.setCountrySource(countrySource);
        grsBaseInfo.setSerCountry(countryCode);

        // Example: a country code of "unknown" in any case, or a source of "LOCALE_INFO", triggers
        // the properties lookup; if that lookup finds nothing, the GrsApi values stay.
        if (TextUtils2.equalsIgnoreCase("UNKNOWN", countryCode)
            || TextUtils2.equalsIgnoreCase("UNKNOWN", countrySource)
            || TextUtils2.equals("LOCALE_INFO", countrySource)) {
            applyLocaleCountry(grsBaseInfo);
        }
        return grsBaseInfo;
    }

    public static Optional<GrsManager> getInstance() {
        return DeviceUtils.shouldSkipSetup(BaseApp.getApplication())
            ? Optional.empty()
            : Optional.ofNullable(holderInstance());
    }

    private static GrsManager holderInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Mutates baseInfo in place, and the caller ignores the return value. The fallback area key is
     * tried only when the primary key yields empty; when both are empty, source and country are
     * left untouched.
     */
    private static GrsBaseInfo applyLocaleCountry(GrsBaseInfo baseInfo) {
        Properties properties = FileUtils.loadProperties("grs_area_map_country.properties");
        String localeCountry = properties.getProperty(SystemUtils.getPrimaryAreaKey(), TextUtils2.empty());
        if (TextUtils2.isEmpty(localeCountry)) {
            localeCountry = properties.getProperty(SystemUtils.getFallbackAreaKey(), TextUtils2.empty());
        }
        if (!TextUtils2.isEmpty(localeCountry)) {
            baseInfo.setCountrySource("LOCALE_INFO");
            baseInfo.setSerCountry(localeCountry);
        }
        return baseInfo;
    }

    private void initSdk() {
        GrsBaseInfo grsBaseInfo = buildBaseInfo();
        // The logged flag is true only when the final country is non-empty and not UNKNOWN,
        // ignoring case.
        LogUtils.info("grs country code isCountryAvailable:"
            + (!TextUtils2.isEmpty(grsBaseInfo.getSerCountry())
                && !TextUtils2.equalsIgnoreCase("UNKNOWN", grsBaseInfo.getSerCountry())));
        GrsApi.grsSdkInit(BaseApp.getApplication(), grsBaseInfo);
    }

    private GrsManager() {
        initSdk();
    }

    /**
     * On failure the callback still fires, with an empty string, so callers must treat empty as
     * failure; the result code is only logged. A null callback is ignored on both paths.
     */
    private void fetchUrlAsync(final String serviceName, final String urlKey, final UrlCallback callback) {
        GrsApi.ayncGetGrsUrl(serviceName, urlKey, new IQueryUrlCallBack() {
            @Override
            public void onCallBackFail(final int resultCode) {
                LogUtils.info("GRS errorCode: " + resultCode);
                Optional.ofNullable(callback).ifPresent(cb -> cb.onUrlReady(TextUtils2.empty()));
            }

            @Override
            public void onCallBackSuccess(final String resultUrl) {
                Optional.ofNullable(callback).ifPresent(cb -> cb.onUrlReady(resultUrl));
            }
        });
    }

    /**
     * fetch analytics report URL
     * @param callback fetch result callback
     */
    public void queryAnalyticsUrl(final UrlCallback callback) {
        fetchUrlAsync("com.huawei.cloud.hianalytics", "ROOT", callback);
    }

    /**
     * synchronously get tips API URL
     * @return tips API URL
     */
    public String getTipsUrl() {
        return GrsApi.synGetGrsUrl("com.huawei.cloud.tips", "ROOT");
    }
}
