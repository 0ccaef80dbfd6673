/*
 * Default reporter: it sends the vid through StatsReporter as the one clientABVid field of a stats
 * event.
 */
package com.sollanor.fuport.core.ablib;

import com.sollanor.fuport.datareport.manager.StatsReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * Desc: 默认上报功能
 */
public final class ClientAbReporter implements AbReporter {
    @Override
    public final void reportClientAbVid(String vid) {
        Map<String, String> hashMap = new HashMap<>(1);
        hashMap.put("clientABVid", vid);
        StatsReporter.reportEvent("faceu_libra_clientab_info", hashMap);
    }
}
