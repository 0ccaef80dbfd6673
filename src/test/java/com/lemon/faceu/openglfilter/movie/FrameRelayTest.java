/*
 * Checks that FrameRelay.INSTANCE fans microphone packets out to every attached IAudioDataSink and
 * stops sending to a sink once it is detached. The relay is a shared singleton fed on another
 * thread, so the test waits on latches and detaches every sink at the end. Its detach check counts
 * packets delivered to a sink attached after the detach, while the detached sink's byte total
 * holds still.
 */
package com.lemon.faceu.openglfilter.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FrameRelayTest {
    @Test
    public void micAudioReachesEachAttachedSinkUntilItDetaches() throws Exception {
        // Each latch opens after three packets reach its sink, with a 5 s limit per wait.
        CountDownLatch firstGot = new CountDownLatch(3);
        CountDownLatch secondGot = new CountDownLatch(3);
        AtomicInteger bytes = new AtomicInteger();
        // The first sink also sums packet sizes, so later packets reaching it would show up in the
        // total.
        IAudioDataSink first = (data, size, pts, bytesPerMs) -> {
            bytes.addAndGet(size);
            firstGot.countDown();
        };
        IAudioDataSink second = (data, size, pts, bytesPerMs) -> secondGot.countDown();

        FrameRelay.INSTANCE.attach(first);
        FrameRelay.INSTANCE.attach(second);
        assertTrue(firstGot.await(5, TimeUnit.SECONDS));
        assertTrue(secondGot.await(5, TimeUnit.SECONDS));
        assertTrue(bytes.get() > 0);

        FrameRelay.INSTANCE.detach(first);
        CountDownLatch more = new CountDownLatch(3);
        // The third sink counts down both: more opens after 3 packets, later after 6.
        CountDownLatch later = new CountDownLatch(6);
        IAudioDataSink third = (data, size, pts, bytesPerMs) -> {
            more.countDown();
            later.countDown();
        };
        FrameRelay.INSTANCE.attach(third);
        // packets sent to a sink attached after the detach no longer go to the detached one
        assertTrue(more.await(5, TimeUnit.SECONDS));
        // Taken after three packets reached the third sink; three more must pass while the
        // detached first sink's total stays at this value.
        int seen = bytes.get();
        assertTrue(later.await(5, TimeUnit.SECONDS));
        assertEquals(seen, bytes.get());
        // The remaining sinks are detached so the shared relay is left empty for other tests.
        FrameRelay.INSTANCE.detach(second);
        FrameRelay.INSTANCE.detach(third);
    }
}
