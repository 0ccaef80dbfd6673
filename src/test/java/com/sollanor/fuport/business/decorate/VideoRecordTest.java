/*
 * Runs the app through AppStart's helpers. First it leaves a file in the volatile cache, then it
 * records by holding the shutter. The clip is then followed through the decorate page's save,
 * Back, and a second recording with Auto save on. Two helpers search the fragment tree and list
 * the save folder. Files from the first save stay in place, so the second check counts past them.
 */
package com.sollanor.fuport.business.decorate;

import static org.junit.Assert.assertTrue;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sollanor.fuport.AppStart;
import com.sollanor.fuport.MainActivity;
import com.sollanor.fuport.common.bitmap.FileStorage;
import com.sollanor.fuport.contants.Constants;
import com.sollanor.fuport.core.camera.view.ShutterButton;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaScannerConnection;

// A long press on the shutter records a video (the device has a microphone), the release stops it,
// the clip opens the video decorate page, its save puts the .mp4 in the save folder, scanned, and
// Back then returns to the camera page; with Auto save on, the next clip's page saves it by itself.
// At once after the start, the clip outlives the start's clearing of an earlier launch's volatile cache.
@Config(instrumentedPackages = "com.sollanor.fuport.business.decorate.VideoRecordTest")
public class VideoRecordTest extends AppStart {
    /**
     * Searches depth first: each fragment is checked, then its child fragments, before the next
     * sibling. It returns the first match, or null when none is found.
     */
    static <T> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T found = fragment(f.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static File[] saved(String suffix) {
        File[] files = new File(FileStorage.getSavePath()).listFiles((dir, name) -> name.endsWith(suffix));
        // listFiles gives null when the folder is missing or unreadable; an empty array keeps the
        // callers' length checks and indexing valid.
        return files == null ? new File[0] : files;
    }

    @Test
    public void aVideoIsRecordedByALongPressAndStoppedByTheRelease() throws Exception {
        File earlier = new File(Environment.getExternalStorageDirectory(), "Android/data/com.elrivik.sweetface/volatile_cache/earlier.mp4");
        earlier.getParentFile().mkdirs();
        // createNewFile returns false if the file already existed, so the assertion also requires
        // a fresh leftover before startApp.
        assertTrue(earlier.createNewFile()); // an earlier launch's leftover
        MainActivity main = startApp();
        View root = main.getWindow().getDecorView();
        ShutterButton shutter = (ShutterButton) find(main, "btn_shutter");
        // held for 1.5 s once the press became a recording
        hold(shutter, () -> shutter.timedRecording, Duration.ofMillis(1500));
        // By the time hold returns, the recording flag must already be false again.
        assertTrue(!shutter.timedRecording);
        await(() -> fragment(main.getSupportFragmentManager(), DecorateVideoFragment.class) != null);
        shot(main, "video_decorate");
        await(() -> first(root, SaveCircleView.class) != null);
        await(() -> !earlier.exists() && !new File(Constants.VOLATILE_CACHE_DEPRECATE_DIR).exists()); // cleared a few seconds after the start

        tap(first(root, SaveCircleView.class));
        await(() -> saved(".mp4").length > 0);
        // Only one recording exists so far, so the first .mp4 listed is that clip.
        File video = saved(".mp4")[0];
        // The saved path must reach the shadow media scanner before the save circle is checked for
        // success.
        await(() -> ShadowMediaScannerConnection.getSavedPaths().contains(video.getPath()));
        await(() -> first(root, SaveCircleView.class).isSaveSucceeded());
        shot(main, "video_saved");
        assertTrue(withText(root, main.getString(com.sollanor.fuport.R.string.str_share)) != null); // Share is back after the save
        MediaExtractor extractor = new MediaExtractor(); // the export muxed a video track
        extractor.setDataSource(video.getPath());
        // Only track 0 is checked, and only that its mime type starts with video/.
        assertTrue(extractor.getTrackCount() > 0 && extractor.getTrackFormat(0).getString(MediaFormat.KEY_MIME).startsWith("video/"));

        // Back leaves the saved video's page for the camera page
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The page must be gone and the shutter shown again; the activity must not be finishing,
        // so Back did not close the app.
        await(() -> fragment(main.getSupportFragmentManager(), DecorateVideoFragment.class) == null && shutter.isShown());
        assertTrue(!main.isFinishing());

        // with Auto save on (settings panel), the next clip's page saves it as it opens and shows it saved, Share back
        tap(find(main, "btn_camera_setting"));
        tap(find(main, "toggle_btn_autosave_switch"));
        // The settings button is tapped again after the toggle, closing the panel before the next
        // hold.
        tap(find(main, "btn_camera_setting"));
        hold(shutter, () -> shutter.timedRecording, Duration.ofMillis(1500));
        // More than one .mp4 means the second clip was saved with no tap, since the file from the
        // first save is still there.
        await(() -> saved(".mp4").length > 1 && first(root, SaveCircleView.class) != null && first(root, SaveCircleView.class).isSaveSucceeded());
        assertTrue(withText(root, main.getString(com.sollanor.fuport.R.string.str_share)) != null);
    }
}
