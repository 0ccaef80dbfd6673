/*
 * Hooks an ActivityTracker into the application's lifecycle callbacks and records its foreground
 * events while two activities start and stop. The app counts as visible from the first start until
 * the last stop. Stopping one of two started activities gives no event, stopping the second gives
 * invisible, and starting again gives visible.
 */
package com.sollanor.fuport.common.appstate;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The app's start registers the tracker on the Application (LifecycleInit); the camera page hears
// foreground switches as onAppVisible/onAppInvisible.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityTrackerTest {

    @Test
    public void foregroundSwitchesOnlyWithTheFirstStartAndTheLastStop() {
        ActivityTracker tracker = new ActivityTracker();
        Application app = RuntimeEnvironment.getApplication();
        // Registering through ActivityTrackerCallbacks feeds every activity's lifecycle into the
        // tracker.
        app.registerActivityLifecycleCallbacks(new ActivityTrackerCallbacks(tracker));
        final List<String> seen = new ArrayList<>();
        tracker.addForegroundListener(new ActivityTracker.ForegroundListener() {
            @Override
            public void onAppVisible() {
                seen.add("visible");
            }

            @Override
            public void onAppInvisible() {
                seen.add("invisible");
            }
        });

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create().start();
        // The second start must not raise visible again, so the list still holds a single entry
        // after the first stop.
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create().start();
        first.stop();
        assertEquals(Arrays.asList("visible"), seen);

        second.stop();
        assertEquals(Arrays.asList("visible", "invisible"), seen);
        // Restarting the only stopped activity counts as a new first start.
        second.start();
        assertEquals(Arrays.asList("visible", "invisible", "visible"), seen);
    }
}
