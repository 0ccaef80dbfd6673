// Stand-in for Fabric's TimingMetric (io.fabric.sdk.android:fabric, not served): startMeasuring()
// starts it, stopMeasuring() stops it and logs the time through Fabric's logger at DEBUG.
package io.fabric.sdk.android.services.common;

import android.os.SystemClock;
import android.util.Log;

import io.fabric.sdk.android.Fabric;

public class TimingMetric {
    private final String mEventName;
    private final String mTag;
    private long mStart;

    public TimingMetric(String eventName, String tag) {
        mEventName = eventName;
        mTag = tag;
    }

    public synchronized void startMeasuring() {
        mStart = SystemClock.elapsedRealtime();
    }

    public synchronized void stopMeasuring() {
        long duration = SystemClock.elapsedRealtime() - mStart;
        if (Fabric.getLogger().isLoggable(Log.DEBUG)) {
            Fabric.getLogger().log(Log.DEBUG, mTag, mEventName + ": " + duration + "ms");
        }
    }
}
