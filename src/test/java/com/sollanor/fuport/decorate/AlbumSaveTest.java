package com.sollanor.fuport.decorate;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollanor.fuport.AppStart;
import com.sollanor.fuport.MainActivity;
import com.sollanor.fuport.common.bitmap.FileStorage;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

// A picture from the album is saved, and its page left (its back arrow) while the save still runs:
// the save goes on and the picture is written.
@Config(instrumentedPackages = "com.sollanor.fuport.decorate.AlbumSaveTest")
public class AlbumSaveTest extends AppStart {

    @Test
    public void aPictureSavedAsThePageIsLeftIsStillWritten() throws Exception {
        MainActivity main = startApp();
        AlbumEditTest.addPicture("DCIM/Camera", "a.jpg");
        tap(find(main, "btn_open_gallery"));
        Activity gallery = follow(main);
        await(() -> find(gallery, "lv_folder") != null && ((ListView) find(gallery, "lv_folder")).getChildCount() > 0);
        tap(((ListView) find(gallery, "lv_folder")).getChildAt(0));
        await(() -> find(gallery, "rv_grid") != null && ((RecyclerView) find(gallery, "rv_grid")).getChildCount() == 2);
        tap(((RecyclerView) find(gallery, "rv_grid")).getChildAt(1));
        Activity decorate = follow(gallery);
        await(() -> find(decorate, "decoratePageLayout") != null);
        AlbumEditTest.settle(1100);

        // the save runs on its own thread, which waits at its watermark's decode while the app's
        // assets are held, so the page is left in the middle of the save
        Thread[] save = new Thread[1];
        ShadowPausedAsyncTask.overrideExecutor(task -> (save[0] = new Thread(task)).start());
        int saved = AlbumEditTest.albumCount();
        AssetManager assets = RuntimeEnvironment.getApplication().getResources().getAssets();
        synchronized (assets) {
            tap(find(decorate, "btn_decorate_gallery_save"));
            await(() -> save[0] != null && save[0].getState() == Thread.State.BLOCKED);
            tap(find(decorate, "iv_decorate_gallery_back"));
            await(decorate::isDestroyed);
        }
        save[0].join();
        await(() -> AlbumEditTest.albumCount() == saved + 1);
        Bitmap taken = picture(new File(FileStorage.getSavePath()).listFiles((dir, name) -> !name.equals("a.jpg"))[0]);
        assertEquals("720x960", taken.getWidth() + "x" + taken.getHeight());
    }
}
