package com.sollanor.fuport.decorate;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollanor.fuport.AppStart;
import com.sollanor.fuport.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

// From the camera page's Album button: a picked clip opens the album video page on its cut panel.
@Config(shadows = ShadowSurfaceGLView.class, instrumentedPackages = {"com.sollanor.fuport.decorate.AlbumClipTest", "com.lemon.libgraphic"})
public class AlbumClipTest extends AppStart {

    @Test
    public void clipFromTheAlbumOpensTheVideoPage() throws Exception {
        MainActivity main = startApp();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera/");
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "v.mp4");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.MediaColumns.DURATION, 3000);
        values.put(MediaStore.MediaColumns.SIZE, 60 * 1024);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            path = c.getString(0);
        }
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[60 * 1024]);
        }
        // the device's media framework knows the clip: 3 s of 320x240
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));

        tap(find(main, "btn_open_gallery"));
        Activity gallery = follow(main);
        await(() -> ((ListView) find(gallery, "lv_folder")).getChildCount() > 0);
        tap(((ListView) find(gallery, "lv_folder")).getChildAt(0));
        await(() -> find(gallery, "rv_grid") != null && find(gallery, "rv_grid").isShown());
        RecyclerView grid = (RecyclerView) find(gallery, "rv_grid");
        await(() -> grid.getChildCount() > 0);
        tap(grid.getChildAt(0));
        Activity decorate = follow(gallery);
        assertTrue(String.valueOf(decorate), decorate instanceof ActivityDecorateGalleryBase);
        await(() -> find(decorate, "videoSeekLayout") != null && find(decorate, "videoSeekLayout").isShown());
        AlbumEditTest.giveSurface((SurfaceView) find(decorate, "gl_decorate"));
        AlbumEditTest.settle(1000);
        shot(decorate, "album-video");
    }

}
