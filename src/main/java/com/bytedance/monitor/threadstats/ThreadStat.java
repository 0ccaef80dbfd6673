/*
 * Mutable totals for one thread name: the number of finished messages and summed CPU and wall
 * milliseconds.
 */
package com.bytedance.monitor.threadstats;

public final class ThreadStat
{
    public ThreadStat(String str)
    {
        name = str;
    }

    public int count;
    public long totalCpuTime;
    public long totalWallTime;
    public String name;
}
