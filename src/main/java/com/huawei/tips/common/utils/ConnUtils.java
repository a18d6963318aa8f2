/*
 * Classifies the device's active network by transport and reports whether it can reach the
 * internet. getValidatedNetwork fetches the connectivity service, the active network and that
 * network's capabilities, and keeps them only when both the internet and validated capabilities
 * are present. Any missing piece yields an empty Optional. getConnMode passes the result to
 * ConnMode.fromCapabilities and falls back to UNKNOWN, while hasValidatedNetwork only checks that
 * a result exists.
 */
package com.huawei.tips.common.utils;

import android.content.Context;
import android.net.NetworkCapabilities;

import java.util.Optional;

/**
 * 联网相关的工具类
 */
public class ConnUtils {
    public static ConnMode getConnMode(Context context) {
        return getValidatedNetwork(context).map(ConnMode::fromCapabilities).orElse(ConnMode.UNKNOWN);
    }

    private static Optional<NetworkCapabilities> getValidatedNetwork(Context context) {
        return ServiceUtils.getConnectivityManager(context).flatMap(
                (connectivityManager) -> Optional.ofNullable(connectivityManager.getActiveNetwork())
                        .map(connectivityManager::getNetworkCapabilities)).filter(
                (capabilities) -> capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED));
    }

    public static boolean hasValidatedNetwork(Context context) {
        return getValidatedNetwork(context).isPresent();
    }

    public enum ConnMode {
        CELLULAR(0), WIFI(1), BLUETOOTH(2), ETHERNET(3),
        VPN(4), WIFI_AWARE(5), LOWPAN(6), UNKNOWN(-1);

        /**
         * Numeric code returned by getId; it follows declaration order from 0, except UNKNOWN,
         * which is -1.
         */
        private int id;

        ConnMode(int id) {
            this.id = id;
        }

        /**
         * Transports are tested in a fixed order, so a network that reports several resolves to
         * the first match; for example, one reporting both Wi-Fi and VPN gives WIFI. Only WIFI,
         * CELLULAR, ETHERNET, BLUETOOTH and VPN can come out of this method, and any other
         * transport gives UNKNOWN.
         */
        static ConnMode fromCapabilities(NetworkCapabilities capabilities) {
            if (capabilities == null) {
                return UNKNOWN;
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return WIFI;
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return CELLULAR;
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return ETHERNET;
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                return BLUETOOTH;
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                return VPN;
            }
            return UNKNOWN;
        }

        public int getId() {
            return id;
        }
    }
}
