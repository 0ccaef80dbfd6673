package com.ss.android.common.util;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.sollanor.fuport.c_2;

import java.util.List;

import me.ele.lancet.base.Scope;
import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

public class TTWifiUtils$_lancet {

    private TTWifiUtils$_lancet() {
    }

    /**
     * Each proxy calls c_2.FQ() first and then returns the platform result unchanged.
     */
    @Proxy(value="getIpAddress")
    @TargetClass(value="android.net.wifi.WifiInfo", scope=Scope.SELF)
    static int getIpAddress(WifiInfo info) {
        c_2.FQ();
        return info.getIpAddress();
    }

    @Proxy(value="getSSID")
    @TargetClass(value="android.net.wifi.WifiInfo", scope=Scope.SELF)
    static String getSSID(WifiInfo info) {
        c_2.FQ();
        return info.getSSID();
    }

    @Proxy(value="getScanResults")
    @TargetClass(value="android.net.wifi.WifiManager", scope=Scope.SELF)
    static List getScanResults(WifiManager manager) {
        c_2.FQ();
        return manager.getScanResults();
    }
}
