package com.sollanor.fuport.business.decorate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentActivity;

import com.lemon.faceu.openglfilter.core.FilterCore;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.contants.SavePaths;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The picture decorate page opens on a captured picture, and its save button writes the decorated picture.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FragmentDecoratePictureTest {

    @Test
    public void saveButtonWritesDecoratedPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FuCore.init(app);
        (FilterCore.instance = new FilterCore()).init(app, null);
        File pic = new File(app.getCacheDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        File cache = new File(app.getCacheDir(), "decorated");
        String primaryCache = SavePaths.primaryCache;
        SavePaths.primaryCache = cache.getPath();
        try {
            saveFromPage(app, pic, cache);
        } finally {
            SavePaths.primaryCache = primaryCache;
        }
    }

    private void saveFromPage(Application app, File pic, File cache) throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentDecoratePicture fragment = new FragmentDecoratePicture();
        Bundle args = new Bundle();
        args.putString("decorate_pic_path", pic.getPath());
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        long deadline = System.currentTimeMillis() + 20000;
        while (fragment.pictureView.getDrawable() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        fragment.saveButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        deadline = System.currentTimeMillis() + 20000;
        while (!fragment.saveButton.isSaveSucceeded() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        assertTrue(fragment.saveButton.isSaveSucceeded());
        File[] saved = cache.listFiles((dir, name) -> name.endsWith(".jpg"));
        assertTrue(saved.length > 0);
        for (File file : saved) {
            assertEquals(30, BitmapFactory.decodeFile(file.getPath()).getWidth());
        }
    }
}
