/*
 * Stand-in for the HMS GRS library's GrsApi, which routes a service name and key to a URL. Here
 * the URL is the setting "grs.<service>.<key>", read from the Java system properties and then
 * from the Android system properties, so a run points it at this machine. No setting gives an
 * empty URL, or onCallBackFail for the asynchronous query.
 */
package com.huawei.hms.framework.network.grs;

import android.content.Context;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.huawei.hms.framework.network.grs.local.model.CountryCodeBean;

public class GrsApi {
    private static final int NO_URL = -1;

    public static CountryCodeBean getCountryCode(Context context, boolean enableNetwork) {
        return new CountryCodeBean();
    }

    public static void grsSdkInit(Context context, GrsBaseInfo baseInfo) {
    }

    public static String synGetGrsUrl(String serviceName, String key) {
        String name = "grs." + serviceName + "." + key;
        return System.getProperty(name, SystemProperties.get(name, ""));
    }

    public static void ayncGetGrsUrl(String serviceName, String key, IQueryUrlCallBack callBack) {
        String url = synGetGrsUrl(serviceName, key);
        if (TextUtils.isEmpty(url)) {
            callBack.onCallBackFail(NO_URL);
        } else {
            callBack.onCallBackSuccess(url);
        }
    }
}
