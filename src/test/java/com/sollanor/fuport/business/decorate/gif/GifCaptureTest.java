/*
 * Starts the app, then builds FuCoreDeeplinkActivity on a gif-mode link and follows it to the
 * MainActivity it starts. The test records by holding the shutter and waits for the GIF page. It
 * asks for 2X, saves, and then reads the written .gif byte by byte to count frames and add up
 * their delays. gifPage walks the fragment tree, and gifs lists the save folder.
 */
package com.sollanor.fuport.business.decorate.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sollanor.fuport.AppStart;
import com.sollanor.fuport.MainActivity;
import com.sollanor.fuport.common.bitmap.FileStorage;
import com.sollanor.fuport.contants.Constants;
import com.sollanor.fuport.core.camera.view.ShutterButton;
import com.sollanor.fuport.core.deeplink.FuCoreDeeplinkActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;

// A GIF from the camera page: the gif link switches the mode, holding the shutter records the clip,
// the release opens the GIF page, 2X speeds the clip up, and its save puts a .gif in the save folder, scanned.
// All at once after the start: the clip outlives the start's clearing of an earlier launch's volatile cache.
@Config(instrumentedPackages = "com.sollanor.fuport.business.decorate.gif.GifCaptureTest")
public class GifCaptureTest extends AppStart {

    private static GifDecorateFragment gifPage(FragmentManager manager) {
        for (Fragment f : manager.getFragments()) {
            // Checks a fragment itself before its children, depth first; the first
            // GifDecorateFragment found wins.
            GifDecorateFragment found = f instanceof GifDecorateFragment ? (GifDecorateFragment) f : gifPage(f.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static File[] gifs() {
        File[] files = new File(FileStorage.getSavePath()).listFiles((dir, name) -> name.endsWith(".gif"));
        return files == null ? new File[0] : files;
    }

    @Test
    public void aGifIsMadeAndSaved() throws Exception {
        // the device's player plays the recorded clip
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        File earlier = new File(Environment.getExternalStorageDirectory(), "Android/data/com.elrivik.sweetface/volatile_cache/earlier.mp4");
        earlier.getParentFile().mkdirs();
        assertTrue(earlier.createNewFile()); // an earlier launch's leftover
        startApp();
        Activity link = Robolectric.buildActivity(FuCoreDeeplinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("faceu://main/camera?mode=gif"))).create().get();
        MainActivity main = (MainActivity) follow(link); // the main screen the link's CLEAR_TOP starts anew
        await(() -> cameraPage(main) != null && cameraPage(main).getView() != null);
        ShutterButton shutter = (ShutterButton) find(main, "btn_shutter");
        // Both gif mode and the shutter's upClickable flag must be set before the hold starts.
        await(() -> cameraPage(main).isGifMode() && shutter.upClickable); // the square preview runs

        // held for 2 s once the press became a recording
        hold(shutter, () -> shutter.timedRecording, Duration.ofSeconds(2));
        await(() -> gifPage(main.getSupportFragmentManager()) != null && find(main, "btn_gif_save") != null
                && find(main, "btn_gif_save").isShown());
        shot(main, "gif_decorate");
        assertEquals("Save", first(find(main, "btn_gif_save"), TextView.class).getText().toString()); // found by its word

        await(() -> !earlier.exists() && !new File(Constants.VOLATILE_CACHE_DEPRECATE_DIR).exists()); // cleared a few seconds after the start

        // 2X: the ffmpeg service makes the clip at twice the speed, which the page then plays
        GifDecorateFragment page = gifPage(main.getSupportFragmentManager());
        tap(find(main, "btn_gif_speed_quickly"));
        // A speed-up path and a save button enabled again mark 2X as done; the file at that path
        // must not be empty.
        await(() -> page.speedUpVideoPath != null && find(main, "btn_gif_save").isEnabled());
        assertTrue(new File(page.speedUpVideoPath).length() > 0);

        // the save asks for storage, which the user allows; the export service runs in its own process
        tap(find(main, "btn_gif_save"));
        await(() -> gifs().length > 0);
        File gif = gifs()[0];
        await(() -> ShadowMediaScannerConnection.getSavedPaths().contains(gif.getPath()));
        byte[] bytes = java.nio.file.Files.readAllBytes(gif.toPath());
        // The first four bytes must read GIF8, the start of the GIF header.
        assertEquals("GIF8", new String(bytes, 0, 4, java.nio.charset.StandardCharsets.US_ASCII));
        int frames = 0; // the clip's frames, each after its graphic control extension, which holds its delay (1/100 s)
        int delays = 0;
        // The bound keeps bytes[i + 5] in range.
        for (int i = 0; i + 5 < bytes.length; i++) {
            // A graphic control extension starts with 0x21, 0xF9 and a block size of 4. The next
            // byte is its packed field, and the two after that hold the delay.
            if (bytes[i] == 0x21 && bytes[i + 1] == (byte) 0xF9 && bytes[i + 2] == 4) {
                frames++;
                // The delay is little-endian, low byte first: bytes 0x0A and 0x00 give 10, that is
                // 0.1 s.
                delays += (bytes[i + 4] & 0xff) | (bytes[i + 5] & 0xff) << 8;
            }
        }
        assertTrue("frames: " + frames, frames > 1);
        // made from the recorded clip at the chosen speed: 2X plays the 2 s held in about half that
        assertTrue("1/100 s: " + delays, delays > 0 && delays < 150);
    }
}
