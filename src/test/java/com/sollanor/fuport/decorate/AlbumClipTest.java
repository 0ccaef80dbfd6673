package com.sollanor.fuport.decorate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import androidx.recyclerview.widget.RecyclerView;

import com.lemon.media.widget.MediaNativeUtils;
import com.lm.components.utils.Md5Utils;
import com.sollanor.fuport.AppStart;
import com.sollanor.fuport.MainActivity;
import com.sollanor.fuport.R;
import com.sollanor.fuport.common.bitmap.FileStorage;
import com.sollanor.fuport.contants.Constants;
import com.sollanor.fuport.editor.panel.cut.VideoSeekBarView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.util.DataSource;

// From the camera page's Album button: a picked clip (a real one, made by the FFmpeg program) opens
// the album video page on its cut panel; a drag of the cut's left handle moves the selection's
// start; the Music tab opens the chooser on the stand-in's online list, whose song is downloaded,
// chosen and played; the save composes the cut clip and exports it with the song mixed into its own
// sound through the ffmpeg service.
@Config(instrumentedPackages = "com.sollanor.fuport.decorate.AlbumClipTest")
public class AlbumClipTest extends AppStart {

    static void ffmpeg(String arguments) {
        String[] argv = ("ffmpeg " + arguments).split(" ");
        assertEquals(0, MediaNativeUtils.executeFFmpegCmd(argv.length, argv));
    }

    // a 2 s 320x240 clip with sound in the device's camera folder; its path
    static String addClip() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera/");
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "v.mp4");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.MediaColumns.DURATION, 2000);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            path = c.getString(0);
        }
        new File(path).getParentFile().mkdirs();
        // 2 s of a 320x240 test pattern with a tone
        ffmpeg("-f lavfi -i testsrc=s=320x240:d=2 -f lavfi -i sine=d=2 -b:v 400k -y " + path);
        values.clear();
        values.put(MediaStore.MediaColumns.SIZE, new File(path).length()); // above the gallery's 50 KB floor
        RuntimeEnvironment.getApplication().getContentResolver().update(uri, values, null, null);
        // the device's media framework knows the clip: 2 s of 320x240
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        return path;
    }

    private static void rewrite(File file, String from, String to) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains(from));
        Files.write(file.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    private static DecorateGalleryVideoFragment videoPage(Activity activity) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof DecorateGalleryVideoFragment) {
                return (DecorateGalleryVideoFragment) f;
            }
        }
        return null;
    }

    @Test
    public void aClipFromTheAlbumIsCutAndGetsMusic() throws Exception {
        // the stand-in's data with a file for its song: a tone made by the FFmpeg program, higher
        // than the clip's own
        File data = Files.createTempDirectory("appserver").toFile();
        try (Stream<Path> files = Files.walk(serverData.toPath())) {
            for (Path from : (Iterable<Path>) files::iterator) {
                Path to = data.toPath().resolve(serverData.toPath().relativize(from).toString());
                if (!Files.isDirectory(from)) {
                    Files.createDirectories(to.getParent());
                    Files.copy(from, to);
                }
            }
        }
        rewrite(new File(data, "faceu/v3/onlineindex.php.json"), "\"urlpre\": \"\"", "\"urlpre\": \"{server}/\"");
        rewrite(new File(data, "faceu/v3/musicv2.php.json"), "\"f\": \"\"", "\"f\": \"music/morning\"");
        // this device exports through the ffmpeg service
        rewrite(new File(data, "faceu/v3/androidconfig.json"), "\"enable_sensor_focus\"", "\"ffmpegExport\": true, \"enable_sensor_focus\"");
        new File(data, "music").mkdirs();
        ffmpeg("-f lavfi -i sine=f=3000:d=2 -f mp3 -y " + new File(data, "music/morning.json")); // the stand-in serves /music/morning from it
        serverData = data;
        // the device's media framework plays what it is given
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MainActivity main = startApp();
        addClip();

        tap(find(main, "btn_open_gallery"));
        Activity gallery = follow(main);
        // the folder list is laid out once the album has read the device's media
        await(() -> find(gallery, "lv_folder") != null && ((ListView) find(gallery, "lv_folder")).getChildCount() > 0);
        tap(((ListView) find(gallery, "lv_folder")).getChildAt(0));
        await(() -> find(gallery, "rv_grid") != null && find(gallery, "rv_grid").isShown());
        RecyclerView grid = (RecyclerView) find(gallery, "rv_grid");
        await(() -> grid.getChildCount() > 0);
        tap(grid.getChildAt(0));
        Activity decorate = follow(gallery);
        assertTrue(String.valueOf(decorate), decorate instanceof ActivityDecorateGalleryBase);
        await(() -> find(decorate, "videoSeekLayout") != null && find(decorate, "videoSeekLayout").isShown());
        AlbumEditTest.settle(1000);
        shot(decorate, "album-video");

        // the cut: the selection's left handle (28 dp in, 18 dp wide) is dragged 60 px to the right
        DecorateGalleryVideoFragment page = videoPage(decorate);
        VideoSeekBarView bar = first(decorate.getWindow().getDecorView(), VideoSeekBarView.class);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float x = at[0] + bar.getResources().getDisplayMetrics().density * 37;
        float y = at[1] + bar.getHeight() / 2f;
        View root = bar.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 6; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + i * 10, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 140, MotionEvent.ACTION_UP, x + 60, y, 0));
        AlbumEditTest.settle(300);
        assertTrue(page.startMicros + " µs", page.startMicros > 0);
        assertTrue(page.selectedMillis + " ms", page.selectedMillis < 2000);

        // the Music tab, after a swipe along the type list, opens the chooser on the stand-in's
        // online list; the song is downloaded, then chosen from the local list, and it plays
        swipeLeft(find(decorate, "rvBaseType"), 150);
        tap(withText(root, decorate.getString(R.string.str_music)));
        await(() -> page.musicPanel.isPanelVisible() && withText(root, "Morning") != null);
        shot(decorate, "album-video-music");
        // the song's name and its white download label read on what lies behind them
        assertTrue(contrast((TextView) withText(root, "Morning")) >= 3);
        assertTrue(contrast((TextView) withText(root, decorate.getString(R.string.str_download))) >= 3);
        tap(withText(root, decorate.getString(R.string.str_download)));
        File song = new File(Constants.AUDIO_DIR, Md5Utils.md5("music/morning"));
        await(() -> song.length() == new File(data, "music/morning.json").length());
        shot(decorate, "music_list");
        tap(find(decorate, "rl_frag_choose_audio_local"));
        await(() -> withText(root, "Morning") != null);
        tap(withText(root, "Morning"));
        shot(decorate, "album-video-music-chosen");
        tap(find(decorate, "right_submit"));
        assertEquals(song.getPath(), page.bgmPath);
        assertTrue(find(decorate, "btn_decorate_gallery_save").isShown());
        await(() -> players.stream().anyMatch(p -> p.isPlaying() && shadowOf(p).getDataSource().equals(DataSource.toDataSource(song.getPath()))));

        // the save composes the cut clip, and the ffmpeg service puts the music under it, in the
        // app's own folder (a plain save), scanned into the media store
        AlbumEditTest.settle(1000); // a tap a second after the last
        tap(find(decorate, "btn_decorate_gallery_save"));
        await(() -> saved().length > 0 && ShadowMediaScannerConnection.getSavedPaths().contains(saved()[0].getPath()));
        // a clip with its picture (counted below) and its music mixed into its own sound (not
        // muted): what sounds above 2 kHz is the song, below 700 Hz the clip's own 440 Hz tone
        for (String band : new String[]{"highpass=f=2000", "lowpass=f=700"}) {
            File sound = File.createTempFile("sound", ".raw");
            ffmpeg("-i " + saved()[0] + " -map 0:a:0 -af " + band + ",silenceremove=start_periods=1:start_threshold=-30dB -f s16le -y " + sound);
            assertTrue(band, sound.length() > 0);
        }
        double seconds = seconds(saved()[0]);
        // no longer than the cut (the 2 s clip less its first part), and most of it
        assertTrue(seconds + " s of " + page.selectedMillis + " ms", seconds > 1 && seconds <= page.selectedMillis / 1000.0 + 0.05);
    }

    // the contrast ratio of a text's colour to the nearest solid colour behind it
    private static double contrast(TextView text) {
        int back = 0;
        for (Object v = text; v instanceof View && back == 0; v = ((View) v).getParent()) {
            if (((View) v).getBackground() instanceof ColorDrawable) {
                back = ((ColorDrawable) ((View) v).getBackground()).getColor();
            }
        }
        double a = Color.luminance(text.getCurrentTextColor()) + 0.05;
        double b = Color.luminance(back) + 0.05;
        return Math.max(a, b) / Math.min(a, b);
    }

    // the length of the file's picture, from the FFmpeg program's list of its frames
    static double seconds(File clip) throws IOException {
        File frames = File.createTempFile("frames", ".txt");
        ffmpeg("-i " + clip + " -map 0:v:0 -f framemd5 -y " + frames);
        double timeBase = 0;
        long end = 0;
        for (String line : Files.readAllLines(frames.toPath())) {
            String[] fields = line.replace("#tb 0: ", "").split("[/,]\\s*");
            if (line.startsWith("#tb 0:")) {
                timeBase = Double.parseDouble(fields[0]) / Double.parseDouble(fields[1]);
            } else if (!line.startsWith("#")) {
                end = Math.max(end, Long.parseLong(fields[2]) + Long.parseLong(fields[3]));
            }
        }
        return end * timeBase;
    }

    private static File[] saved() {
        File[] files = new File(FileStorage.getAppInternalDir()).listFiles((dir, name) -> name.endsWith(".mp4"));
        return files == null ? new File[0] : files;
    }

}
