/*
 * Classifies the device's active connection as "wifi", "2G", "3G" or "unknown" using the
 * ConnectivityManager and TelephonyManager services. From that it derives whether any network is
 * up and whether a 2G link goes through the cmwap access point. Each call queries the system
 * services afresh, and nothing is cached.
 */
package com.studio.autoupdate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        // getNetworkType returns only "unknown", "wifi", "2G" or "3G", so this is false only when
        // there is no active network.
        return !("unknown".endsWith(getNetworkType(context)));
    }

    public static String getNetworkType(Context context) {
        String rn = "unknown";
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active.
        if (info == null) {
            return "unknown";
        }
        // Wifi is decided before any telephony check, so the mobile type is not consulted while on
        // wifi.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            rn = "wifi";
            return rn;
        }
        // Any active network other than wifi, not only mobile, is classified here by the telephony
        // network type.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // every mobile type that is not a known 2G type counts as 3G
        switch (tm.getNetworkType()) {
            // GPRS, EDGE, CDMA, 1xRTT and IDEN map to 2G; LTE, for example, falls to the default
            // and is reported as 3G.
            case TelephonyManager.NETWORK_TYPE_GPRS:// 联通2g 移动2g
                rn = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:// 移动2g
                rn = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:// 电信2g
                rn = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:// 电信2g
                rn = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:// 移动2g
                rn = "2G";
                break;
            default:
                rn = "3G";
        }
        return rn;
    }

    /**
     * Compares the mobile network's extra info, which carries the access point name, with cmwap
     * ignoring case. It is read only when the connection is classified 2G and the mobile network
     * is connected.
     */
    public static boolean isCmwap(Context c) {
        if (!"2G".equals(getNetworkType(c))) {
            return false;
        }
        // Any exception from the system services results in false.
        try {
            final ConnectivityManager cm = (ConnectivityManager) c
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                final NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (ni != null && ni.isConnected()) {
                    final String proxyHost = ni.getExtraInfo();
                    if ("cmwap".equalsIgnoreCase(proxyHost)) {
                        return true;
                    }
                }
            }
        } catch (final Exception e) {
        }
        return false;
    }
}
