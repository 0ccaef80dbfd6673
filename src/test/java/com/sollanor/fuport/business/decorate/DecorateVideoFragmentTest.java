/*
 * Builds a DecorateVideoFragment over a small fake clip and checks its save path twice: once to a
 * writable folder and once to a folder that does not exist. openOnClip sets up the app core, the
 * filter core and the save-folder setting, writes the clip bytes to the cache, and attaches the
 * fragment to a new activity. The fragment's arguments point at that clip. One test taps the save
 * button and waits for the saved file, and the other calls onSaveRequested directly and reads the
 * toast.
 */
package com.sollanor.fuport.business.decorate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentActivity;

import com.lemon.faceu.openglfilter.core.FilterCore;

import com.sollanor.fuport.facade.R;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.storage.SettingsStore;

import java.io.File;
import java.time.Duration;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

// The video decorate page opens on a recorded clip (its watermark already drawn in), and its save
// button saves the clip to the user's save folder; a save that can't be written is shown as failed.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DecorateVideoFragmentTest {

    /** Opens the page on a recorded clip of the given bytes, with the user's save folder at album. */
    private static DecorateVideoFragment openOnClip(File album, byte[] data) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both cores are set up before the fragment is created, so the page finds them when it is
        // attached.
        FuCore.init(app);
        (FilterCore.instance = new FilterCore()).init(app, null);
        // Stores album's path under the settings key that names the user's save folder, so the
        // save writes there.
        SettingsStore.getInstance().setString(20143, album.getPath());
        File clip = new File(app.getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), data);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DecorateVideoFragment fragment = new DecorateVideoFragment();
        Bundle args = new Bundle();
        args.putString("video_path", clip.getPath());
        // Marks the clip as already watermarked, so the save copies the bytes unchanged, which the
        // byte comparison below relies on.
        args.putBoolean("is_watermark_already_add", true);
        fragment.setArguments(args);
        // commitNow attaches the fragment synchronously, and idleFor then runs the main-looper
        // tasks its setup posted.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        return fragment;
    }

    @Test
    public void saveButtonSavesRecordedClip() throws Exception {
        File album = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album");
        album.mkdirs();
        byte[] data = "recorded clip".getBytes();
        DecorateVideoFragment fragment = openOnClip(album, data);

        // A bare ACTION_UP at 0,0 is the event the save button reacts to.
        fragment.saveButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // A 20 s deadline; each pass runs due main-looper tasks and then sleeps, so a save running
        // off the main thread can post its result back.
        long deadline = System.currentTimeMillis() + 20000;
        while (!fragment.saveButton.isSaveSucceeded() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        assertTrue(fragment.saveButton.isSaveSucceeded());
        File[] saved = album.listFiles((dir, name) -> name.endsWith(".mp4"));
        // Exactly one .mp4 must be written, holding the clip's bytes unchanged.
        assertEquals(1, saved.length);
        assertArrayEquals(data, Files.readAllBytes(saved[0].toPath()));
    }

    @Test
    public void uneditedClipSavedForPublishIntoARemovedFolderShowsTheFailure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The removed folder is never created, so writing the copy into it fails.
        DecorateVideoFragment fragment = openOnClip(new File(app.getCacheDir(), "removed"), "recorded clip".getBytes());

        fragment.onSaveRequested(); // without edits the clip is copied as it is
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // The failure reaches the user only as this toast.
        assertEquals(app.getString(R.string.str_save_failed), ShadowToast.getTextOfLatestToast());
    }
}
