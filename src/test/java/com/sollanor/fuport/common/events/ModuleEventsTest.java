/*
 * Checks how EventBus delivers events by listener name and on which thread. The first test posts
 * an EffectSelectEvent from a worker thread: nothing arrives until the main looper is idled, and
 * then the same object reaches the listener on the main thread. The second test shows that an
 * OriginalEvent is delivered at once on the posting thread, and that an FFmpegEncodeCompletedEvent
 * keeps its output path. Each test removes its listener because EventBus.instance is static and
 * outlives the test.
 */
package com.sollanor.fuport.common.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lm.components.thread.event.Event;
import com.lm.components.thread.event.EventBus;
import com.lm.components.thread.event.EventListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModuleEventsTest {

    @Test
    public void uiEventFromAWorkerReachesItsListenerOnTheMainThread() throws Exception {
        final List<Event> got = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();
        // the name the decorate page registers under
        EventListener listener = event -> { got.add(event); threads.add(Thread.currentThread()); };
        EventBus.instance.addListener("EffectChangeEvent", listener);
        final EffectSelectEvent sent = new EffectSelectEvent();
        sent.mEffectId = 42L;
        Thread worker = new Thread(() -> EventBus.instance.post(sent));
        worker.start();
        // The join ensures post has returned before the check, so the empty list shows the event
        // is waiting on the main looper rather than still being posted.
        worker.join();
        assertTrue(got.isEmpty());

        // Robolectric's paused main looper runs queued work only when it is idled, which is what
        // finally delivers the event.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        assertSame(sent, got.get(0));
        // The listener must run on the main looper's thread, not on the worker that posted the
        // event.
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));
        EventBus.instance.removeListener("EffectChangeEvent", listener);
    }

    @Test
    public void originalEventRunsOnThePostingThreadAndEncodeEventCarriesItsPath() {
        final List<Event> got = new ArrayList<>();
        EventListener listener = got::add;
        EventBus.instance.addListener(OriginalEvent.ID, listener);
        EventBus.instance.post(new OriginalEvent());
        // The count is 1 immediately after post, with no looper idle in between, so delivery
        // happened on the posting thread.
        assertEquals(1, got.size());
        EventBus.instance.removeListener(OriginalEvent.ID, listener);

        EventBus.instance.addListener("FFmpegEncodeCompletedEvent", listener);
        FFmpegEncodeCompletedEvent done = new FFmpegEncodeCompletedEvent();
        done.outputPath = "/sdcard/out.mp4";
        EventBus.instance.post(done);
        assertEquals("/sdcard/out.mp4", ((FFmpegEncodeCompletedEvent) got.get(1)).outputPath);
        EventBus.instance.removeListener("FFmpegEncodeCompletedEvent", listener);
    }
}
