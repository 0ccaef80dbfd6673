/*
 * Checks that MemoryWidgetConfig's builder copies each value it is given into the matching field
 * of the built config, and that the two condition lambdas come through as the very same instances
 * rather than copies.
 */
package com.bytedance.memory.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MemoryWidgetConfigTest {
    @Test
    public void builderCarriesWhatIsSetIntoTheConfig() {
        // The two conditions are distinct lambda instances, so assertSame fails if the builder
        // swaps them, drops one or wraps either in another object.
        MemoryWidgetConfig.DumpCondition dump = () -> true;
        MemoryWidgetConfig.AnalyzeCondition analyze = () -> false;
        MemoryWidgetConfig config = MemoryWidgetConfig.builder()
                .isDebug(true)
                .dumpEnabled(true)
                .maxHeapMb(256)
                .threshold(80)
                .interval(5)
                .analyzeCondition(analyze)
                .dumpCondition(dump)
                .build();

        assertTrue(config.mIsDebug);
        assertTrue(config.dumpEnabled);
        assertEquals(256, config.maxHeapMb);
        assertEquals(80, config.threshold);
        assertEquals(5, config.interval);
        assertSame(analyze, config.analyzeCondition);
        assertSame(dump, config.dumpCondition);
    }
}
