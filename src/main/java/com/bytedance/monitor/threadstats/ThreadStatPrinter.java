/*
 * Times each message a HandlerThread's looper handles by acting as the looper's log printer. The
 * dispatch line records start times, and the finish line adds the count and the deltas to that
 * thread's ThreadStat in ThreadMonitor.statsByThread.
 */
package com.bytedance.monitor.threadstats;

import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Printer;

public final class ThreadStatPrinter implements Printer
{
    public ThreadStatPrinter(HandlerThread handlerThread)
    {
        thread = handlerThread;
    }

    final HandlerThread thread;

    /**
     * These hold the latest samples; a delta makes sense only when a dispatch line came before the
     * finish line.
     */
    long dispatchCpuTime;
    long dispatchWallTime;
    long finishCpuTime;
    long finishWallTime;

    @Override
    public final void println(String str)
    {
        if (str.startsWith(">>>>> Dispatching"))
        {
            // Thread CPU time is read on the calling thread, so this must run on the looper's own
            // thread to be meaningful.
            this.dispatchCpuTime = SystemClock.currentThreadTimeMillis();
            this.dispatchWallTime = SystemClock.elapsedRealtime();
        }
        else if (str.startsWith("<<<<< Finished"))
        {
            this.finishCpuTime = SystemClock.currentThreadTimeMillis();
            this.finishWallTime = SystemClock.elapsedRealtime();
            String threadName = this.thread.getName();

            ThreadStat threadStat = ThreadMonitor.statsByThread.get(threadName);
            if (threadStat == null)
            {
                // The entry is created lazily on the thread's first finished message.
                threadStat = new ThreadStat(threadName);
                ThreadMonitor.statsByThread.put(threadName, threadStat);
            }
            threadStat.count++;

            // For example, dispatch CPU 100 ms and finish CPU 130 ms add 30 to totalCpuTime.
            threadStat.totalCpuTime += this.finishCpuTime - this.dispatchCpuTime;
            threadStat.totalWallTime += this.finishWallTime - this.dispatchWallTime;
        }
    }
}
