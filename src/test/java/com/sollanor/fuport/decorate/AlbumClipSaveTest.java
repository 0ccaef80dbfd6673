package com.sollanor.fuport.decorate;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollanor.fuport.AppStart;
import com.sollanor.fuport.MainActivity;
import com.sollanor.fuport.common.bitmap.FileStorage;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

// A clip from the album saved as it is (no music) into a folder that can't be written is shown as
// not saved, and the page stays.
@Config(instrumentedPackages = "com.sollanor.fuport.decorate.AlbumClipSaveTest")
public class AlbumClipSaveTest extends AppStart {

    @Test
    public void aClipThatCantBeWrittenIsShownAsNotSaved() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        MainActivity main = startApp();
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
        AlbumClipTest.ffmpeg("-f lavfi -i testsrc=s=320x240:d=2 -f lavfi -i sine=d=2 -b:v 400k -y " + path);
        values.clear();
        values.put(MediaStore.MediaColumns.SIZE, new File(path).length());
        RuntimeEnvironment.getApplication().getContentResolver().update(uri, values, null, null);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");

        tap(find(main, "btn_open_gallery"));
        Activity gallery = follow(main);
        await(() -> find(gallery, "lv_folder") != null && ((ListView) find(gallery, "lv_folder")).getChildCount() > 0);
        tap(((ListView) find(gallery, "lv_folder")).getChildAt(0));
        await(() -> find(gallery, "rv_grid") != null && ((RecyclerView) find(gallery, "rv_grid")).getChildCount() > 0);
        tap(((RecyclerView) find(gallery, "rv_grid")).getChildAt(0));
        Activity decorate = follow(gallery);
        await(() -> find(decorate, "videoSeekLayout") != null && find(decorate, "videoSeekLayout").isShown());
        AlbumEditTest.settle(1000);

        // the app's own folder, where a plain save goes, can't be written: a file stands in its place
        File folder = new File(FileStorage.getAppInternalDir());
        folder.renameTo(new File(folder.getPath() + ".moved"));
        folder.createNewFile();
        tap(find(decorate, "btn_decorate_gallery_save"));
        String failed = decorate.getString(com.sollanor.fuport.uimodule.R.string.str_video_save_failed);
        await(() -> find(decorate, "tv_video_compile_content") != null && failed.contentEquals(((TextView) find(decorate, "tv_video_compile_content")).getText()));
        AlbumEditTest.settle(2500);
        assertFalse(decorate.isFinishing());
    }
}
