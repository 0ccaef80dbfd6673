package com.ss.android.deviceregister.utils;

import android.telephony.CellIdentityLte;
import android.telephony.TelephonyManager;

import com.sollanor.fuport.c_2;

import java.util.List;

import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

public class CellInfoCompat$MImpl$_lancet {
    private CellInfoCompat$MImpl$_lancet() {}

    @Proxy("getAllCellInfo")
    @TargetClass("android.telephony.TelephonyManager")
    static List com_lemon_faceu_SensitiveUserInfoMonitor_getAllCellInfo(TelephonyManager telephonyManager) {
        c_2.FQ();
        return telephonyManager.getAllCellInfo();
    }

    @Proxy("getTac")
    @TargetClass("android.telephony.CellIdentityLte")
    static int com_lemon_faceu_SensitiveUserInfoMonitor_getTac(CellIdentityLte cellIdentityLte) {
        c_2.FQ();
        return cellIdentityLte.getTac();
    }
}
