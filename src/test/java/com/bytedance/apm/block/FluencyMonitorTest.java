/*
 * Checks two parts of block monitoring. The first test feeds config refreshes through the listener
 * that FluencyMonitor registered with this ConfigManager, then watches which collectors get the
 * mapped config: the first config goes to all, later changes go only to proc_monitor, and repeats
 * go to none. The second drives LooperBlockMonitor's dispatch callbacks and reads MethodSampler's
 * static counter, status and per-id slots. Both tests reset shared singleton or static state
 * first.
 */
package com.bytedance.apm.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.bytedance.apm.block.looper.LooperBlockMonitor;
import com.bytedance.apm.block.sampling.MethodSampler;
import com.bytedance.monitor.collector.BaseCollector;
import com.bytedance.monitor.collector.CollectorConfig;
import com.bytedance.monitor.collector.CollectorManager;
import com.bytedance.services.slardar.config.IConfigListener;
import com.bytedance.services.slardar.config.IConfigManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FluencyMonitorTest {

    /** The Slardar config service, found by ServiceManager through META-INF/services. */
    public static final class ConfigManager implements IConfigManager {
        /**
         * Static because the test never holds the instance ServiceManager creates. It keeps the
         * last registered listener.
         */
        static IConfigListener listener;

        @Override
        public void registerConfigListener(IConfigListener l) {
            listener = l;
        }
    }

    static final class Collector extends BaseCollector {
        /**
         * Every config handed to this collector, in order, so the test can count and inspect them.
         */
        final List<CollectorConfig> applied = new ArrayList<>();

        Collector(String name) {
            super(name);
        }

        @Override
        public void applyConfig(CollectorConfig config) {
            applied.add(config);
        }
    }

    /**
     * Nests the mode under performance_modules, smooth, block_monitor_mode.
     */
    private static JSONObject mode(int mode) throws Exception {
        return new JSONObject().put("performance_modules",
                new JSONObject().put("smooth", new JSONObject().put("block_monitor_mode", mode)));
    }

    private static void assertConfig(CollectorConfig c, boolean full, long interval, long threshold) {
        assertEquals(full, c.enableFullMode);
        assertEquals(interval, c.sampleInterval);
        assertEquals(threshold, c.blockThreshold);
    }

    @Test
    public void refreshedModeReachesCollectors() throws Exception {
        CollectorManager manager = CollectorManager.getInstance();
        // Clears the singleton's collectors and last config, so the first refresh counts as new.
        manager.collectors.clear();
        manager.currentConfig = null;
        Collector proc = new Collector("proc_monitor");
        Collector other = new Collector("other");
        manager.collectors.add(proc);
        manager.collectors.add(other);

        assertSame(FluencyMonitor.getInstance(), ConfigManager.listener);
        IConfigListener listener = ConfigManager.listener;

        listener.onRefresh(mode(11), false); // the first config reaches every collector
        assertEquals(1, other.applied.size());
        // Mode 11 maps to interval 400, threshold 500 and full mode off.
        assertConfig(other.applied.get(0), false, 400, 500);
        assertEquals(1, proc.applied.size());

        listener.onRefresh(mode(101), false); // same values: nothing is applied again
        assertEquals(1, proc.applied.size());

        listener.onRefresh(mode(1001), false); // later changes go to proc_monitor only
        assertEquals(2, proc.applied.size());
        // Mode 1001 turns full mode on, with interval and threshold both 0.
        assertConfig(proc.applied.get(1), true, 0, 0);
        assertEquals(1, other.applied.size());

        listener.onRefresh(new JSONObject(), false); // no setting: mode 0
        // Mode 0 is interval 200, threshold 1000, full mode off.
        assertConfig(proc.applied.get(2), false, 200, 1000);
        listener.onRefresh(mode(7), false); // an unknown mode is mode 0 too
        // The count stays at three: mode 7 yields the mode-0 values already applied, so nothing
        // new reaches proc_monitor.
        assertEquals(3, proc.applied.size());
        assertConfig(manager.currentConfig, false, 200, 1000);
    }

    @Test
    public void mainThreadDispatchesAreSampledIntoTheWrappingBuffer() throws Exception {
        LooperBlockMonitor monitor = LooperBlockMonitor.InstanceHolder.instance;
        // The counter is static, and resetting it makes slot numbers start from 0.
        MethodSampler.sampleCounter = 0;

        monitor.onDispatchStart(1048574L); // the first dispatch starts sampling
        assertEquals(1, MethodSampler.status);
        // Starting sampling also schedules a timeout task.
        assertTrue(MethodSampler.timeoutTask != null);
        assertEquals(0, MethodSampler.findSampleInfo("1048574").index);
        monitor.onDispatchEnd(1048574L);
        // The end of the same dispatch takes the next slot, so one dispatch uses two slots and the
        // counter reaches 2.
        assertEquals(1, MethodSampler.findSampleInfo("1048574").index);
        assertEquals(2, MethodSampler.sampleCounter);

        MethodSampler.sampleCounter = 600000; // a full buffer wraps to slot 0
        monitor.onDispatchStart(5L);
        assertEquals(0, MethodSampler.findSampleInfo("5").index);
        // A counter of 600000 counts as full: the start is written to slot 0 and the counter
        // becomes 1.
        assertEquals(1, MethodSampler.sampleCounter);

        monitor.onDispatchStart(1048575L); // ids from 1048575 on are not sampled
        Thread worker = new Thread(() -> monitor.onDispatchStart(6L)); // nor other threads
        worker.start();
        worker.join();
        MethodSampler.status = -1; // nor anything once sampling is off
        monitor.onDispatchEnd(7L);
        MethodSampler.status = 1;
        // None of the three calls above was recorded, so the counter is still 1.
        assertEquals(1, MethodSampler.sampleCounter);
        // -1 is the index reported for an id that was never sampled.
        assertEquals(-1, MethodSampler.findSampleInfo("6").index);
        // Sampling is bound to the main looper's thread.
        assertEquals(Looper.getMainLooper().getThread(), MethodSampler.sampleThread);
    }
}
