/*
 * record keeps one counter per key in the private "stats_counter" preferences. It reads the
 * current count (0 if absent) and stores count plus one. apply() changes the in-memory value at
 * once and writes to disk in the background. FuCore.mContext must be set before the first call.
 */
package com.sollanor.fuport.common.stats;

import android.content.Context;
import android.content.SharedPreferences;

import com.sollanor.fuport.common.appstate.FuCore;

/** Counts how often something happened, per key (the camera page counts pictures per app version). */
public final class StatsCounter {
    private StatsCounter() {
    }

    public static void record(String key) {
        SharedPreferences prefs = FuCore.mContext.getSharedPreferences("stats_counter", Context.MODE_PRIVATE);
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }
}
