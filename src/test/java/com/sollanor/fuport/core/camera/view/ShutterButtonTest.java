/*
 * Builds a 300-pixel square shutter, gives it a listener that logs each callback by name into
 * calls, and sends touches at its centre. Timing runs on Robolectric's paused main looper, whose
 * clock moves only with idle, so each wait sets exactly how much time the button sees. The
 * listener's isBusy returns busy, which lets a test make the button refuse a press.
 */
package com.sollanor.fuport.core.camera.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sollanor.fuport.common.appstate.FuCore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// Jobs 5 and 6 (take a photo, record a video): the camera screen's shutter turns touches into
// tap, record-start and record-stop calls on its listener.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShutterButtonTest {

    private final List<String> calls = new ArrayList<>();
    /**
     * Returned by isBusy; a test sets it to make the button busy.
     */
    private boolean busy;
    private ShutterButton button;

    @Before
    public void setUp() {
        FuCore.mContext = RuntimeEnvironment.getApplication();
        button = new ShutterButton(RuntimeEnvironment.getApplication());
        // Laid out before the listener is set, so the button already has its size when the first
        // touch comes.
        layOut();
        button.setShutterNormalVideoEventListener(new ShutterButton.ShutterNormalVideoEventListener() {
            @Override public void onRecordStart() { calls.add("start"); }
            @Override public void onRecordStop() { calls.add("stop"); }
            @Override public void onTapFinished() { calls.add("tapFinished"); }
            @Override public void onShortTap() { calls.add("shortTap"); }
            @Override public void onTouchDown() { calls.add("down"); }
            @Override public boolean isOverlayShowing() { return false; }
            @Override public void dismissOverlay() { calls.add("dismiss"); }
            @Override public boolean isBusy() { return busy; }
        });
        // presses within 500 ms of the last one (or of boot) are ignored
        idle(1000);
    }

    /** Lets the shutter's animations load off the main thread, then lays the button out again. */
    private void layOut() {
        // Ten rounds of 20 ms real sleep give the background loading up to 200 ms; each sleep is
        // followed by an idle that runs whatever the loading posted back to the main thread.
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // EXACTLY 300 in both directions makes the button 300 by 300, so touches at (150, 150)
        // land in its centre.
        int spec = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        button.measure(spec, spec);
        button.layout(0, 0, 300, 300);
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void touch(int action) {
        // Both the down time and the event time are now on the looper's clock, so the button's
        // timing compares against the idled time.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 150f, 150f, 0);
        button.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void shortTapTakesAPhoto() {
        // 100 ms between down and up makes a short tap, logged as down, shortTap, then
        // tapFinished.
        touch(MotionEvent.ACTION_DOWN);
        idle(100);
        touch(MotionEvent.ACTION_UP);
        assertEquals(List.of("down", "shortTap", "tapFinished"), calls);
    }

    @Test
    public void pressInVideoStatusStartsRecording() {
        // Status 2 makes a bare press start recording at once, with no down callback logged.
        button.setButtonStatus(2);
        touch(MotionEvent.ACTION_DOWN);
        assertEquals(List.of("start"), calls);
    }

    @Test
    public void pressesAreIgnoredWhileBusyOrNotClickable() {
        // The first press is refused while busy. The second comes 1000 ms later, past the 500 ms
        // window, so only the unclickable state refuses it.
        busy = true;
        touch(MotionEvent.ACTION_DOWN);
        busy = false;
        button.setUpClickAble(false);
        idle(1000);
        touch(MotionEvent.ACTION_DOWN);
        assertEquals(List.of(), calls);
    }

    @Test
    public void gifRecordingStopsItselfAfterFourSeconds() {
        button.setShutterType(4);
        // Lays the button out again after the type change, before any touch.
        layOut();
        // a gif tap is taken 1.5 s after the last one (or after boot) at the earliest
        idle(1000);
        // setUp's 1000 ms plus this 1000 ms put the clock 2000 ms past boot, clear of the 1.5 s
        // limit.
        touch(MotionEvent.ACTION_DOWN);
        // 3000 ms in, recording is still on; after 1500 more, at 4500 ms and so past four seconds,
        // it has stopped by itself.
        idle(3000);
        assertEquals(List.of("start"), calls);
        idle(1500);
        assertEquals(List.of("start", "stop"), calls);
    }
}
