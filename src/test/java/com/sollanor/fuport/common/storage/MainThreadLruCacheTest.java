/*
 * Checks MainThreadLruCache's size limit and its copying. The test subclass makes copyValue build
 * a new StringBuilder. The asserts show that the cache keeps at most five entries and that
 * getCached hands back a copy, so a caller's changes never reach the stored value.
 */
package com.sollanor.fuport.common.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The app's own Application class joins with the start; until then the platform one hosts the test.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainThreadLruCacheTest {

    /**
     * copyValue is the only override; it returns a fresh builder with the same text.
     */
    static final class Cache extends MainThreadLruCache<StringBuilder> {
        @Override
        protected StringBuilder copyValue(StringBuilder value) {
            return new StringBuilder(value);
        }
    }

    @Test
    public void keepsFiveCopiesAndEvictsTheEldest() {
        Cache cache = new Cache();
        StringBuilder first = new StringBuilder("v0");
        cache.cacheValue("k0", first);
        // Five more keys after k0 make six in all. With room for five, k0 is the eldest and is
        // evicted.
        for (int i = 1; i <= 5; i++) {
            cache.cacheValue("k" + i, new StringBuilder("v" + i));
        }
        assertNull(cache.getCached("k0"));
        StringBuilder got = cache.getCached("k5");
        assertEquals("v5", got.toString());
        // Changing the returned builder leaves the cached value as it was, as the next read shows.
        got.append("changed");
        assertEquals("v5", cache.getCached("k5").toString());
        cache.cacheValue("k0", first);
        // Putting the evicted key back works, and reading it returns a copy rather than the object
        // that was passed in.
        assertNotSame(first, cache.getCached("k0"));
    }
}
