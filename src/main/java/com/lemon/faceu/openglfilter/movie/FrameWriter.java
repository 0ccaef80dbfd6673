package com.lemon.faceu.openglfilter.movie;

import android.annotation.SuppressLint;

import com.lemon.faceu.sdk.utils.Logger2;

/// Pipe synchronizer between a data writer and a reader.
@SuppressLint("UseValueOf")
public final class FrameWriter {

    public int mCount = 0;

    /// lock objects
    final Object writerLock = new Object();
    public final Object readerLock = new Object();

    ///< wait until the writer operator has finished.
    public final void awaitWriter() {
        synchronized (writerLock) {
            while (mCount != 0) {
                try {
                    writerLock.wait();
                } catch (InterruptedException e) {
                    Logger2.e("PipeSyncHelper", "interrupt on wait writer");
                }
            }
        }
    }

    public final void signalWriterReady() {
        synchronized (readerLock) {
            mCount = 1;
            readerLock.notify();
        }
    }

    ///< notify writer operator has finished.
    public final void signalWriterDone() {
        synchronized (writerLock) {
            mCount = 0;
            writerLock.notify();
        }
    }

}
