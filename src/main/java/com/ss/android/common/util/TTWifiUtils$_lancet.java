/*
 * Wraps three Wi-Fi reads: the connection's IP address, its SSID and the scan result list. The
 * Proxy and TargetClass annotations name the platform method and class each wrapper stands in for.
 * TTWifiUtils calls these wrappers directly, so its reads also go through SensitiveInfoGuard
 * first.
 */
package com.ss.android.common.util;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.sollanor.fuport.SensitiveInfoGuard;

import java.util.List;

import me.ele.lancet.base.Scope;
import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

public class TTWifiUtils$_lancet {

    private TTWifiUtils$_lancet() {
    }

    /**
     * Each proxy calls SensitiveInfoGuard.requireAgreement() first and then returns the platform result unchanged.
     */
    @Proxy(value="getIpAddress")
    @TargetClass(value="android.net.wifi.WifiInfo", scope=Scope.SELF)
    static int getIpAddress(WifiInfo info) {
        SensitiveInfoGuard.requireAgreement();
        return info.getIpAddress();
    }

    @Proxy(value="getSSID")
    @TargetClass(value="android.net.wifi.WifiInfo", scope=Scope.SELF)
    static String getSSID(WifiInfo info) {
        SensitiveInfoGuard.requireAgreement();
        return info.getSSID();
    }

    @Proxy(value="getScanResults")
    @TargetClass(value="android.net.wifi.WifiManager", scope=Scope.SELF)
    static List getScanResults(WifiManager manager) {
        SensitiveInfoGuard.requireAgreement();
        return manager.getScanResults();
    }
}
