// Stand-in for the ALog SDK's ShardingUtils: counts the bytes written to the current log file and
// says when it has reached GlobalConfig.DEFAULT_SHARDING_SIZE (set from the config by ALog.init).
package com.ss.android.agilelogger.utils;

import com.ss.android.agilelogger.constant.GlobalConfig;

public final class ShardingUtils {
    private static long sLength;

    private ShardingUtils() {
    }

    public static synchronized void calcLength(long length) {
        sLength += length;
    }

    public static synchronized void resetLength() {
        sLength = 0;
    }

    public static synchronized boolean need2LogSharding() {
        if (sLength >= GlobalConfig.DEFAULT_SHARDING_SIZE) {
            sLength = 0;
            return true;
        }
        return false;
    }
}
