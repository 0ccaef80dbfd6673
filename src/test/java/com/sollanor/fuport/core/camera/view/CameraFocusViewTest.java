/*
 * Shows the focus view at a point and checks its showing flag and stored coordinates. It then
 * advances the main looper's clock so that the ring's animations run out.
 */
package com.sollanor.fuport.core.camera.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// Tap to focus: a tap shows the focus ring at the touched point, and the ring's animation chain
// ends with it hidden again.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraFocusViewTest {

    @Test
    public void tapShowsTheRingAtThePointUntilItFades() {
        CameraFocusView view = new CameraFocusView(RuntimeEnvironment.getApplication());
        view.showAt(120f, 340f);
        assertTrue(view.isShowing);
        // A delta of 0 demands exactly the coordinates passed to showAt.
        assertEquals(120f, view.focusX, 0f);
        assertEquals(340f, view.focusY, 0f);

        // idleFor moves the paused looper's clock 3 s ahead, running each timed step of the chain
        // in turn; by then the view is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(view.isShowing);
    }
}
