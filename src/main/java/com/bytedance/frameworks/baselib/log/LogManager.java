/*
 * Singleton that takes log payloads for registered channels and hands them to a background
 * WriterThread through a bounded in-memory queue. The constructor starts the thread at once,
 * sharing the queue and the stop flag with it. enqueue appends under the queue's monitor and then
 * wakes the thread through its mLock.
 */
package com.bytedance.frameworks.baselib.log;

import android.content.Context;

import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class LogManager {

    private WriterThread writerThread;
    public static boolean DEBUG = false;

    private static LogManager instance;
    private final Context mContext;
    final AtomicBoolean mStopFlag;

    final Map<String, LogAppender> appenders;
    private final LinkedList<LogEntry> queue;

    /**
     * The context from the first call is the one kept; contexts passed later are ignored.
     */
    public static LogManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LogManager.class) {
                if (instance == null) {
                    instance = new LogManager(context);
                }
            }
        }
        return instance;
    }

    private LogManager(Context context) {
        this.mStopFlag = new AtomicBoolean(false);
        this.queue = new LinkedList<LogEntry>();
        // Keeping the application context stops the long-lived singleton from holding a
        // short-lived context such as an Activity.
        this.mContext = context.getApplicationContext();
        this.appenders = new ConcurrentHashMap<String, LogAppender>();

        this.writerThread = new WriterThread(mContext, this, queue, mStopFlag);
        this.writerThread.start();
    }

    final LogAppender getChannel(String channel) {
        return appenders.get(channel);
    }

    /**
     * Returns false without queuing when stopped, when the message is null or empty, or when no
     * appender is registered for the channel.
     */
    final boolean enqueue(String channel, byte[] message) {
        if (mStopFlag.get() || message == null || message.length <= 0) {
            return false;
        }
        if (getChannel(channel) == null) {
            return false;
        }

        synchronized (queue) {
            // Checked again under the lock because the flag may be set between the first check and
            // acquiring the queue.
            if (mStopFlag.get()) {
                return false;
            }
            // Example: with 2000 queued entries the oldest is removed and the new one added, so
            // the size stays at 2000.
            if (queue.size() >= 2000) {
                queue.poll(); // drop the oldest entry when the queue is full
            }
            boolean result = queue.add(new LogEntry(channel, message));
            WriterThread thread = writerThread;
            // notify must be called while holding mLock's monitor, otherwise it throws
            // IllegalMonitorStateException.
            synchronized (thread.mLock) {
                thread.mLock.notify();
            }
            return result;
        }
    }
}
