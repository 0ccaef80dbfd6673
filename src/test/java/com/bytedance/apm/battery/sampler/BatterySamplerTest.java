/*
 * Drives the traffic and CPU samplers against a shadowed TrafficStats and checks how their sample
 * events are summed into battery stats, split by foreground and background state. tick sets the
 * shadow's counters, runs one sampler pass and drains the shared worker looper, so the events are
 * in the collector before they are read back.
 */
package com.bytedance.apm.battery.sampler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.TrafficStats;

import com.bytedance.apm.battery.stats.BatteryCollector;
import com.bytedance.apm.battery.stats.BatteryStats;
import com.bytedance.apm.model.SampleEvent;
import com.bytedance.apm.thread.worker.WorkerThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = BatterySamplerTest.Traffic.class)
public class BatterySamplerTest {

    /** This app's traffic counters, set by the test. */
    @Implements(TrafficStats.class)
    public static class Traffic {
        /**
         * Static and shared by every test, and whatever was set last is returned for any uid.
         */
        static long rx;
        static long tx;

        @Implementation
        protected static long getUidRxBytes(int uid) {
            return rx;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return tx;
        }
    }

    private static void tick(BaseSampler sampler, long rx, long tx) {
        Traffic.rx = rx;
        Traffic.tx = tx;
        sampler.tick();
        // Sampler work is posted to the worker thread, so its looper must be idled before the
        // events exist.
        shadowOf(WorkerThread.handler.getLooper()).idle();
    }

    @Test
    public void trafficIsCountedForTheStateItWasUsedIn() {
        // The collector is a singleton, and clearing it keeps other tests' events out of the
        // count.
        BatteryCollector.Holder.INSTANCE.events.clear();
        TrafficSampler sampler = new TrafficSampler();
        sampler.onForeground();
        tick(sampler, 1000, 500); // the first snapshot is the baseline
        tick(sampler, 1300, 700);
        sampler.onBackground();
        tick(sampler, 1400, 750);

        BatteryStats stats = new BatteryStats();
        for (SampleEvent event : BatteryCollector.Holder.INSTANCE.events) {
            sampler.accumulate(stats, event);
        }
        // Trace: the baseline adds nothing, the foreground tick adds rx 300 and tx 200, and the
        // background tick adds rx 100 and tx 50, for four events in all.
        assertEquals(4, BatteryCollector.Holder.INSTANCE.events.size());
        assertEquals(300 + 200, stats.frontTraffic);
        assertEquals(100 + 50, stats.backTraffic);
    }

    @Test
    public void cpuTicksBecomeMilliseconds() {
        CpuTimeSampler sampler = new CpuTimeSampler();
        BatteryStats stats = new BatteryStats();
        sampler.accumulate(stats, new SampleEvent(true, 0L, "cpu_active_time", 250L));
        sampler.accumulate(stats, new SampleEvent(false, 0L, "cpu_active_time", 99L));
        // 250 foreground ticks become 2500 ms and 99 background ticks become 990 ms, a factor of
        // ten, each going to the side its first argument names.
        assertEquals(2500L, stats.frontCpuTime);
        assertEquals(990L, stats.backCpuTime);
    }
}
