/*
 * Builds the gallery decorate activity straight from an intent carrying an EditData for a small
 * JPEG written to the cache. It runs the activity through setup, idles the main looper, and checks
 * which fragment fills the content container. The filter core and UI module are initialised on the
 * test application first.
 */
package com.sollanor.fuport.decorate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Parcelable;

import com.lemon.faceu.openglfilter.core.FilterCore;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.editor.panel.a.EditData;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// A picture picked in the gallery opens the gallery decorate host, which shows the picture page on it.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = {"com.lm.cvlib.jni", "com.lemon.libgraphic"})
public class ActivityDecorateGalleryBaseTest {

    @Test
    public void galleryPictureOpensPictureDecoratePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FuCore.init(app);
        (FilterCore.instance = new FilterCore()).init(app, null);
        com.lemon.ltui.UiModule.getInstance().init(app, "test");
        File pic = new File(app.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            // A real 30x40 JPEG is written, so anything that decodes the path gets a valid image.
            Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(app, ActivityDecorateGalleryBase.class);
        // The cast selects putExtra's Parcelable overload; the path inside EditData is what the
        // fragment is expected to keep.
        intent.putExtra("edit_data", (Parcelable) new EditData(0, pic.getPath(), false, "", 0, "", "import_album"));
        ActivityDecorateGalleryBase activity = Robolectric.buildActivity(ActivityDecorateGalleryBase.class, intent).setup().get();
        // Advances 100 ms of main-looper time, so tasks posted during setup, including delayed
        // ones within that window, have run before the lookup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Object page = activity.getSupportFragmentManager().findFragmentById(com.sollanor.fuport.libdecorate.R.id.fl_content_container);
        assertTrue(String.valueOf(page), page instanceof GalleryPictureDecorateFragment);
        // mPicturePath must equal the picked file's path exactly.
        assertEquals(pic.getPath(), ((GalleryPictureDecorateFragment) page).mPicturePath);
    }
}
