/*
 * Wraps the TelephonyManager device-id calls and turns a null answer into "", so callers never get
 * null.
 */
package com.lm.components.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * The single place that reads the phone's device id, so privacy checks can watch it.
 */
public final class TelephonyHelper {

    private TelephonyHelper() {
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(TelephonyManager tm) {
        // From Android O the code uses getImei; older releases only have getDeviceId.
        String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
        return imei == null ? "" : imei;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    @SuppressWarnings("deprecation")
    public static String com_lemon_faceu_SensitiveUserInfoMonitor_getDeviceId(TelephonyManager tm) {
        // Calls getDeviceId on every release, without the version check that getImei makes.
        String id = tm.getDeviceId();
        return id == null ? "" : id;
    }
}
