/*
 * Starts the real app and goes back and forth between the camera page and its picture and video
 * pages, using dispatched touches and Back. After every return, the back helper checks that the
 * shutter is shown and actually drawn. Two photos must give two distinct picture pages, and two
 * recorded clips are saved one at a time, counted by the .mp4 files in the save folder. The test
 * then turns Timer on, takes a timed photo, and checks that the settings panel still opens and
 * that Timer turns off again.
 */
package com.sollanor.fuport.core.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.sollanor.fuport.core.camera.CameraPageTest.field;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.sollanor.fuport.AppStart;
import com.sollanor.fuport.MainActivity;
import com.sollanor.fuport.business.decorate.DecorateVideoFragment;
import com.sollanor.fuport.business.decorate.FragmentDecoratePicture;
import com.sollanor.fuport.business.decorate.SaveCircleView;
import com.sollanor.fuport.common.bitmap.FileStorage;
import com.sollanor.fuport.core.camera.view.ShutterButton;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

// Back from the picture and the video page to the camera page, with real touches and the device's frames:
// the camera is open again (photo, Back, photo; video and Save, Back, video and Save; no flip between),
// the shutter is drawn, and after the timer's shot the settings button opens the panel, where Timer
// turns off.
@Config(instrumentedPackages = "com.sollanor.fuport.core.camera.CameraReturnTest")
public class CameraReturnTest extends AppStart {

    @Test
    public void backOnTheCameraPageTheCameraShootsAgainAndTheSettingsAnswer() throws Exception {
        MainActivity main = startApp();
        MultiCameraFragment page = cameraPage(main);
        ShutterButton shutter = (ShutterButton) find(main, "btn_shutter");

        // The returned fragment is kept, so the second photo can be compared with it by identity.
        Object first = photo(main, page);
        back(main, page, shutter);
        // assertNotSame requires a new picture page, so the camera really shot again after Back.
        assertNotSame(first, photo(main, page));
        back(main, page, shutter);

        for (int clips = 1; clips <= 2; clips++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the shutter drops a press within 500 ms of the last
            // This holds the shutter long enough to record a clip, checking timedRecording as it
            // goes.
            hold(shutter, () -> shutter.timedRecording, Duration.ofMillis(1500));
            await(() -> page.childFragment instanceof DecorateVideoFragment);
            View root = main.getWindow().getDecorView();
            await(() -> first(root, SaveCircleView.class) != null);
            tap(first(root, SaveCircleView.class));
            // clips changes each round and cannot be captured by the lambda, so an effectively
            // final copy is taken.
            int saved = clips;
            // Each round adds one .mp4, giving counts 1 then 2, on the assumption that the save
            // folder held none at the start.
            await(() -> clips().length == saved);
            back(main, page, shutter);
        }
        assertEquals(1, ShadowCamera.getLastOpenedCameraId()); // the front camera the page started on, opened again

        View settings = find(main, "btn_camera_setting");
        tap(settings);
        tap(find(main, "sb_time_lapse"));
        tap(settings);
        // The timer setting must survive the panel closing, because the next photo relies on it.
        assertTrue(page.settingPanel.getTimeLapseSelected());
        // photo's polling covers the countdown. It taps again only while no picture page is shown.
        photo(main, page); // after its countdown
        back(main, page, shutter);
        tap(settings);
        View timer = find(main, "sb_time_lapse");
        assertTrue(timer != null && timer.isShown()); // the panel opened
        tap(timer);
        assertFalse(page.settingPanel.getTimeLapseSelected());
    }

    /** Shutter taps until the picture page shows its picture; returns that page. */
    private static Object photo(MainActivity main, MultiCameraFragment page) throws ReflectiveOperationException {
        await(() -> {
            if (!(page.childFragment instanceof FragmentDecoratePicture)) {
                tap(find(main, "btn_shutter"));
            }
            return page.childFragment instanceof FragmentDecoratePicture;
        });
        ImageView picture = field(page.childFragment, "pictureView");
        await(() -> picture.getDrawable() instanceof BitmapDrawable);
        return page.childFragment;
    }

    /** Back, to the camera page: its shutter shows and is drawn (its disc differs from its corner, where the page shows). */
    private static void back(MainActivity main, MultiCameraFragment page, ShutterButton shutter) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        await(() -> page.childFragment == null && shutter.isShown());
        View root = main.getWindow().getDecorView();
        // The whole window is drawn into a bitmap the size of the decor view, so pixels can be
        // read at window coordinates.
        Bitmap window = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(window));
        int[] at = new int[2];
        shutter.getLocationInWindow(at);
        // If the shutter were shown but not drawn, the pixel just inside its corner and the one at
        // its centre would both show the page behind, and they would be equal.
        assertNotEquals(window.getPixel(at[0] + 1, at[1] + 1), window.getPixel(at[0] + shutter.getWidth() / 2, at[1] + shutter.getHeight() / 2));
    }

    /**
     * listFiles returns null when the folder is missing or cannot be read; an empty array is
     * returned instead, so the count is 0.
     */
    private static File[] clips() {
        File[] files = new File(FileStorage.getSavePath()).listFiles((dir, name) -> name.endsWith(".mp4"));
        return files == null ? new File[0] : files;
    }
}
