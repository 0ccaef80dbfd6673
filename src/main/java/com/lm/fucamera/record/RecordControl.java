/*
 * Declares recording start and stop, and a semaphore request sized by expected frame count and
 * timeout.
 */
package com.lm.fucamera.record;

import java.util.concurrent.Semaphore;

public interface RecordControl {
    void startRecord();

    void stopRecord();

    Semaphore acquireSemaphore(int expectFrameCount, long timeout);
}
