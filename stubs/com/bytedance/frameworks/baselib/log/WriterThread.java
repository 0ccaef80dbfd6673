// Stand-in for the vendor log manager's writer thread: waits on mLock, then hands each queued
// entry to the appender of its channel, until the stop flag is set.
package com.bytedance.frameworks.baselib.log;

import android.content.Context;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

final class WriterThread extends Thread {
    final Object mLock = new Object();
    private final LogManager mManager;
    private final LinkedList<LogEntry> mQueue;
    private final AtomicBoolean mStopFlag;

    WriterThread(Context context, LogManager manager, LinkedList<LogEntry> queue, AtomicBoolean stopFlag) {
        super("LogWriter");
        setDaemon(true);
        mManager = manager;
        mQueue = queue;
        mStopFlag = stopFlag;
    }

    @Override
    public void run() {
        while (!mStopFlag.get()) {
            LogEntry entry;
            synchronized (mQueue) {
                entry = mQueue.poll();
            }
            if (entry == null) {
                synchronized (mLock) {
                    try {
                        mLock.wait(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                continue;
            }
            LogAppender appender = mManager.getChannel(entry.type);
            if (appender != null) {
                appender.append(entry.data);
            }
        }
    }
}
