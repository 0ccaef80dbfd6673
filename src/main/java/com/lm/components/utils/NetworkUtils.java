/*
 * Reads the active connection from ConnectivityManager and maps it to small integer codes. Every
 * public method goes through activeInfo. activeInfo yields null for a null context, a missing
 * service or a network that is not connected, so in those cases every method reports 0 or false.
 */
package com.lm.components.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The device's network: state 0 none, 1 mobile, 2 Wi-Fi; type 0 none, 1 Wi-Fi, 2 2G, 3 3G, 4 4G.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    @SuppressLint("MissingPermission")
    private static NetworkInfo activeInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is still connecting counts as none.
        return info != null && info.isConnected() ? info : null;
    }

    public static boolean isNetworkAvailable(Context context) {
        return activeInfo(context) != null;
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static int getNetworkState(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null) {
            return 0;
        }
        // Any connection other than Wi-Fi, Ethernet included, reports 1.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
    }

    public static int getNetworkType(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // The mobile subtype picks the generation: EDGE gives 2, LTE gives 4.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return 4;
            // Every other subtype counts as 3, including an unknown subtype on a non-Wi-Fi link.
            default:
                return 3;
        }
    }
}
