/*
 * Asks ShutterManager to load the shutter Lottie animation from R.raw.camera and checks the width
 * of the loaded composition. The test polls while idling the main looper, since the result may
 * arrive through that looper.
 */
package com.sollanor.fuport.business.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.airbnb.lottie.LottieComposition;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.facade.R;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// Taking a photo: the shutter button's animation loads from the app's raw resources when no
// downloaded shutter resource is active.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShutterManagerTest {

    @Test
    public void shutterAnimationLoadsFromRawResources() throws InterruptedException {
        FuCore.mContext = RuntimeEnvironment.getApplication();
        AtomicReference<LottieComposition> loaded = new AtomicReference<>();
        ShutterManager.INSTANCE.loadAnimation(R.raw.camera, loaded::set);
        // Polls at most 1000 times with 20 ms sleeps, about 20 seconds, and idles the main looper
        // each round so that a callback posted there runs; the loop stops as soon as the reference
        // is set.
        for (int i = 0; i < 1000 && loaded.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(loaded.get());
        assertEquals(120, loaded.get().getBounds().width());
    }
}
