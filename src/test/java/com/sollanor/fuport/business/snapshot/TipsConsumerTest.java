/*
 * Passes a saved-image path to TipsConsumer and checks that it adds one tip view to the container.
 * After two seconds of main-looper time, the tip is removed again. The dismissal reports success
 * through the helper's callback and marks the helper ready again.
 */
package com.sollanor.fuport.business.snapshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.sollanor.fuport.common.appstate.FuCore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The saved snapshot's tip: shown over the camera, then dismissed, which ends the capture as a success.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TipsConsumerTest {

    @Test
    public void tipShowsThenDismissesAndFinishesTheCapture() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FuCore.mContext = activity.getApplicationContext();
        // Sets an existing folder as the native-library folder before Fresco is initialised.
        activity.getApplicationInfo().nativeLibraryDir = activity.getCacheDir().getAbsolutePath();
        com.facebook.drawee.backends.pipeline.Fresco.initialize(activity.getApplicationContext());
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        SnapshotHelper helper = new SnapshotHelper();
        List<Boolean> results = new ArrayList<>();
        helper.setCallback(results::add);
        helper.setReady(false);

        // The file need not exist; the test checks only the tip view and the callback.
        new TipsConsumer<String>(helper, container, false).accept("/sdcard/none.jpg");
        assertEquals(1, container.getChildCount());
        // Moves the main looper's clock on by two seconds, so the tip's delayed dismissal runs
        // without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(0, container.getChildCount());
        assertEquals(1, results.size());
        assertTrue(results.get(0));
        assertTrue(helper.getReady());
    }
}
