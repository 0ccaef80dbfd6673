/*
 * Measures encode rate by timing begin/end pairs, averaging over a fixed number of frames, then
 * starting a new window.
 */
package com.sollanor.fuport.core.recorder;

import android.os.SystemClock;

public final class FpsCounter {

    int targetFrameCount;

    float mValue = 0.0F;

    int frameCount = 0;

    long frameStartTime = 0;

    long mTotalDuration = 0;

    public FpsCounter(int frameCount) {
        targetFrameCount = frameCount;
    }

    public void begin() {
        frameStartTime = SystemClock.elapsedRealtime();
    }

    public void end() {
        if (frameCount < targetFrameCount) {
            ++frameCount;
            mTotalDuration += (SystemClock.elapsedRealtime() - frameStartTime);
        }

        if (frameCount >= targetFrameCount) {
            // Example: 30 frames totalling 700 ms give 30000/700 = 42.857, truncated to 42.85; get
            // returns this until the next window completes.
            mValue = frameCount * 1000.0f / mTotalDuration;
            mValue = (int) (100 * mValue) / 100.f;
            frameCount = 0;
            frameStartTime = 0;
            mTotalDuration = 0;

        }
    }

    public float get() {
        return mValue;
    }
}
