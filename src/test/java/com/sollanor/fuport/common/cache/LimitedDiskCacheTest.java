/*
 * Checks LimitedDiskCache's write-then-commit cycle. openOutput gives a stream for a key, and
 * finish with true or false decides whether that key can be opened for reading later. The cache
 * lives in a JUnit temporary folder with a 1 MiB limit, so each run starts empty.
 */
package com.sollanor.fuport.common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LimitedDiskCacheTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    // a value written and finished is read back; one finished as failed is never readable
    @Test
    public void aFinishedWriteIsReadBackAndAFailedOneIsDropped() throws Exception {
        LimitedDiskCache cache = new LimitedDiskCache(dir.getRoot().getPath(), 1024 * 1024, "common");
        OutputStream out = cache.openOutput("key1");
        out.write("hello".getBytes("UTF-8"));
        cache.finish(out, true);
        OutputStream failed = cache.openOutput("key2");
        failed.write("partial".getBytes("UTF-8"));
        // Bytes written before a failed finish must leave no readable entry behind.
        cache.finish(failed, false);

        try (InputStream in = cache.openInput("key1", null)) {
            assertEquals("hello", new BufferedReader(new InputStreamReader(in, "UTF-8")).readLine());
        }
        assertNull(cache.openInput("key2", null));
        // Only the five committed bytes of "hello" count toward the size; the seven bytes of
        // "partial" do not.
        assertEquals(5, cache.getSize());
    }
}
