/*
 * Reads Wi-Fi details through the TTWifiUtils$_lancet wrappers. SSID and IP lookups run only while
 * NetworkUtils reports Wi-Fi, and they fall back to an empty string on any failure. The scan list
 * is filtered and de-duplicated before it is returned.
 */
package com.ss.android.common.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.bytedance.common.utility.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class TTWifiUtils {

    public static String getSSID(Context context) {
        String s = "";
        if (context != null && NetworkUtils.isWifi(context)) {
            try {
                WifiManager wifiService = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                s = TTWifiUtils$_lancet.getSSID(wifiService.getConnectionInfo());
            } catch (Throwable e) {
                s = "";
            }
        }
        return s;
    }

    /**
     * Try best to convert int ip address to string
     */
    public static String getIpAddress(Context context) {
        String ipString = "";
        if (context != null && NetworkUtils.isWifi(context)) {
            try {
                WifiManager wifiService = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                int ip = TTWifiUtils$_lancet.getIpAddress(wifiService.getConnectionInfo());
                // The platform int holds the first octet in its lowest byte, so 0x0100A8C0 gives
                // 192.168.0.1. Masking with 0xFF also clears the sign bits that >> copies in when
                // the top octet is 128 or more.
                ipString = (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
            } catch (Throwable e) {
            }
        }
        return ipString;
    }

    public static List<ScanResult> getWifiList(Context context) {
        if (context == null) {
            return null;
        }
        List<ScanResult> resultList = new ArrayList<>();
        try {
            List<ScanResult> originResult = (List<ScanResult>) TTWifiUtils$_lancet.getScanResults((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
            for (ScanResult result : originResult) {
                // Entries with an empty SSID and ad-hoc entries marked [IBSS] are dropped.
                if (null != result.SSID && 0 != result.SSID.length() && !result.capabilities.contains("[IBSS]")) {
                    boolean exists = false;
                    // The linear search keeps only the first result for each SSID and capabilities
                    // pair, and its cost grows with the square of the list size.
                    for (ScanResult res : resultList) {
                        if (res.SSID.equals(result.SSID) && res.capabilities.equals(result.capabilities)) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        resultList.add(result);
                    }
                }
            }
            return resultList;
        } catch (Exception ex) {
            ex.printStackTrace();
            // Null here and for a null context, unlike the empty list returned when nothing passes
            // the filter.
            return null;
        }
    }

}
