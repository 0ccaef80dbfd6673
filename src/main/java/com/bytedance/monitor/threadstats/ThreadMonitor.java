/*
 * Holds static, process-wide state for thread monitoring. This includes per-thread-name totals in
 * a concurrent map that ThreadStatPrinter fills from looper threads, along with lists of handler
 * threads and thread pools and a map of executor tags.
 */
package com.bytedance.monitor.threadstats;

import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;

public final class ThreadMonitor
{
    private static boolean sDebug = false;
    public static boolean enabled = true;
    
    private static List<ThreadPoolExecutor> threadPools = new ArrayList<>();
    public static List<HandlerThread> handlerThreads = new ArrayList<>();
    /**
     * Keyed by thread name, so threads that share a name add into one entry.
     */
    static Map<String, ThreadStat> statsByThread = new ConcurrentHashMap<>();
    private static Map<ThreadPoolExecutor, Object> executorTags = new ConcurrentHashMap<>();
}
