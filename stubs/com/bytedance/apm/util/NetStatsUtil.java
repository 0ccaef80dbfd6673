// Stand-in for the APM SDK's traffic reader: this uid's totals from android.net.TrafficStats, or
// null when the platform does not report them.
package com.bytedance.apm.util;

import android.net.TrafficStats;
import android.os.Process;

import com.bytedance.apm.model.TrafficSnapshot;

public final class NetStatsUtil {
    private NetStatsUtil() {
    }

    public static TrafficSnapshot getTrafficSnapshot() {
        int uid = Process.myUid();
        long rx = TrafficStats.getUidRxBytes(uid);
        long tx = TrafficStats.getUidTxBytes(uid);
        if (rx == TrafficStats.UNSUPPORTED || tx == TrafficStats.UNSUPPORTED) {
            return null;
        }
        return new TrafficSnapshot(rx, tx);
    }
}
