/*
 * getCountryCode tries three sources in order and moves on while the current answer is null or
 * empty. isJapan compares the final answer with "JP".
 */
package com.lm.components.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Country of the user: the SIM's, else the network's, else the locale's (upper case, e.g. "JP").
 */
public final class CountryCodeUtils {

    private CountryCodeUtils() {
    }

    public static String getCountryCode() {
        String code = null;
        Context app = AppUtils.getApp();
        // Before AppUtils.init there is no telephony lookup, so the locale decides.
        TelephonyManager tm = app == null ? null
                : (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            code = tm.getSimCountryIso();
            if (TextUtils.isEmpty(code)) {
                code = tm.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(code)) {
            code = Locale.getDefault().getCountry();
        }
        // Locale.US keeps the upper-casing the same whatever the device language; "" comes back
        // only when all three sources are empty.
        return code == null ? "" : code.toUpperCase(Locale.US);
    }

    public static boolean isJapan() {
        return "JP".equals(getCountryCode());
    }
}
