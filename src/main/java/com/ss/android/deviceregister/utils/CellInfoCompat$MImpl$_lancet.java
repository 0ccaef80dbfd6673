/*
 * Wraps TelephonyManager.getAllCellInfo and CellIdentityLte.getTac so that each first calls
 * SensitiveInfoGuard.requireAgreement and then returns the platform result unchanged.
 * CellInfoCompat.MImpl uses these wrappers when it collects cell data.
 */
package com.ss.android.deviceregister.utils;

import android.telephony.CellIdentityLte;
import android.telephony.TelephonyManager;

import com.sollanor.fuport.SensitiveInfoGuard;

import java.util.List;

import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

public class CellInfoCompat$MImpl$_lancet {
    private CellInfoCompat$MImpl$_lancet() {}

    @Proxy("getAllCellInfo")
    @TargetClass("android.telephony.TelephonyManager")
    static List com_lemon_faceu_SensitiveUserInfoMonitor_getAllCellInfo(TelephonyManager telephonyManager) {
        // The raw List return type matches how MImpl uses the result: it casts each element to
        // CellInfo itself.
        SensitiveInfoGuard.requireAgreement();
        return telephonyManager.getAllCellInfo();
    }

    @Proxy("getTac")
    @TargetClass("android.telephony.CellIdentityLte")
    static int com_lemon_faceu_SensitiveUserInfoMonitor_getTac(CellIdentityLte cellIdentityLte) {
        SensitiveInfoGuard.requireAgreement();
        return cellIdentityLte.getTac();
    }
}
