package com.sollanor.fuport.decorate;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollanor.fuport.AppStart;
import com.sollanor.fuport.MainActivity;
import com.sollanor.fuport.common.bitmap.FileStorage;

import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

// A clip from the album saved as it is (no music) into a folder that can't be written is shown as
// not saved, and the page stays.
@Config(instrumentedPackages = "com.sollanor.fuport.decorate.AlbumClipSaveTest")
public class AlbumClipSaveTest extends AppStart {

    @Test
    public void aClipThatCantBeWrittenIsShownAsNotSaved() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        MainActivity main = startApp();
        AlbumClipTest.addClip();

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
