/*
 * getDelta measures the clock offset once, and convertImageTimestamp adds that offset to each
 * image time.
 */
package com.lm.cvlib.utils;

/**
 * Puts image timestamps on the IMU sensors' clock, so the detector can match frames to motion.
 */
public final class TimestampUtil {
    private TimestampUtil() {
    }

    /** Offset of the sensor clock from System.nanoTime(), measured at one sensor event. */
    public static long getDelta(long sensorTimeNs) {
        return sensorTimeNs - System.nanoTime();
    }

    /**
     * An image time taken on System.nanoTime() (type -1), plus offset, moved onto the sensor clock
     * by delta; other types are already on the sensor clock.
     */
    public static long convertImageTimestamp(long imageTimeNs, long offsetNs, int type, long delta) {
        // Worked example: a sensor event at 5000 ns read when nanoTime is 3000 gives delta 2000.
        // An image at 4000 with offset 100 then becomes 6100 for type -1, or 4100 for any other
        // type.
        return type == -1 ? imageTimeNs + offsetNs + delta : imageTimeNs + offsetNs;
    }
}
