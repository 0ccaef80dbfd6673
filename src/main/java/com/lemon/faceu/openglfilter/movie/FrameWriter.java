package com.lemon.faceu.openglfilter.movie;

import android.annotation.SuppressLint;

import com.lemon.faceu.sdk.utils.Logger;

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
                    Logger.e("PipeSyncHelper", "interrupt on wait writer");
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

    boolean stopped;

    ///< reader side: wait until the writer has a frame ready, or the pipe is stopped.
    public final void enterReader() {
        synchronized (readerLock) {
            while (mCount == 0 && !stopped) {
                try {
                    readerLock.wait();
                } catch (InterruptedException e) {
                    Logger.e("PipeSyncHelper", "interrupt on wait reader");
                }
            }
        }
    }

    ///< stop the pipe: no reader waits any more, and a waiting writer goes on.
    public final void forceStop() {
        synchronized (readerLock) {
            stopped = true;
            readerLock.notifyAll();
        }
        signalWriterDone();
    }
}
