package com.sollanor.fuport.decorate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.GenericDraweeView;
import com.sollanor.fuport.AppStart;
import com.sollanor.fuport.MainActivity;
import com.sollanor.fuport.R;
import com.sollanor.fuport.common.bitmap.FileStorage;
import com.sollanor.fuport.editor.panel.base.DecoratePageLayout;
import com.sollanor.fuport.gallery.GalleryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

// From the camera page's Album button: a picture is picked in the gallery (its thumbnail loads),
// edited on the album decorate page and saved to the album, which closes the page.
@Config(instrumentedPackages = "com.sollanor.fuport.decorate.AlbumEditTest")
public class AlbumEditTest extends AppStart {

    // a media-store row and its JPEG, as the camera app leaves them
    static String addPicture(String dir, String name) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, dir + "/");
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.WIDTH, 720);
        values.put(MediaStore.MediaColumns.HEIGHT, 960);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            path = c.getString(0);
        }
        new File(path).getParentFile().mkdirs();
        Bitmap picture = Bitmap.createBitmap(720, 960, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 960; y++) {
            for (int x = 0; x < 720; x++) {
                picture.setPixel(x, y, 0xff000000 | (x * 255 / 720) << 16 | (y * 255 / 960) << 8 | ((x ^ y) & 0xff));
            }
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        values.clear();
        values.put(MediaStore.MediaColumns.SIZE, new File(path).length()); // above the gallery's 50 KB floor
        RuntimeEnvironment.getApplication().getContentResolver().update(uri, values, null, null);
        return path;
    }

    // lets the pages' background work and the main looper run for a while
    static void settle(int ms) throws InterruptedException {
        for (int i = 0; i < ms / 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    // a finger put down on the view and moved along it to the given fraction of its width
    private static void drag(View view, float toFraction) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + view.getWidth() / 2f, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, at[0] + view.getWidth() * toFraction, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, at[0] + view.getWidth() * toFraction, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static GenericDraweeView thumbnail(View cell) {
        if (cell instanceof GenericDraweeView) {
            return (GenericDraweeView) cell;
        }
        for (int i = 0; cell instanceof ViewGroup && i < ((ViewGroup) cell).getChildCount(); i++) {
            GenericDraweeView found = thumbnail(((ViewGroup) cell).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static int albumCount() {
        String[] files = new File(FileStorage.getSavePath()).list();
        return files == null ? 0 : files.length;
    }

    @Test
    public void pictureFromTheAlbumIsEditedAndSaved() throws Exception {
        MainActivity main = startApp();
        addPicture("DCIM/Camera", "a.jpg");

        tap(find(main, "btn_open_gallery"));
        Activity gallery = follow(main);
        assertTrue(String.valueOf(gallery), gallery instanceof GalleryActivity);
        // the folder list is laid out once the album has read the device's media
        await(() -> find(gallery, "lv_folder") != null && ((ListView) find(gallery, "lv_folder")).getChildCount() > 0);
        tap(((ListView) find(gallery, "lv_folder")).getChildAt(0));
        // Robolectric's media store answers the video table with every row too, so the picture is
        // listed twice, first as a clip
        await(() -> find(gallery, "rv_grid") != null && find(gallery, "rv_grid").isShown());
        RecyclerView grid = (RecyclerView) find(gallery, "rv_grid");
        await(() -> grid.getChildCount() == 2);
        settle(1000); // the thumbnail loads
        shot(gallery, "album-gallery"); // and starts to fade in when first drawn
        settle(600);
        View cell = thumbnail(grid.getChildAt(1));
        Bitmap drawn = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(drawn));
        int centre = drawn.getPixel(cell.getWidth() / 4, cell.getHeight() * 3 / 4);
        assertNotEquals("the picture, not the grey placeholder", Color.red(centre), Color.green(centre));

        tap(grid.getChildAt(1));
        Activity decorate = follow(gallery);
        assertTrue(String.valueOf(decorate), decorate instanceof ActivityDecorateGalleryBase);
        await(() -> find(decorate, "decoratePageLayout") != null);
        settle(500);
        // the Adjust panel sits above the type list, under the picture; Save and Share are on the title bar
        View panel = find(decorate, "editPanelLayout");
        int[] panelAt = new int[2];
        int[] typesAt = new int[2];
        panel.getLocationInWindow(panelAt);
        find(decorate, "rvBaseType").getLocationInWindow(typesAt);
        assertEquals(typesAt[1], panelAt[1] + panel.getHeight());
        assertTrue(find(decorate, "btn_decorate_gallery_save").isShown());
        assertTrue(find(decorate, "btn_decorate_gallery_share").isShown());
        assertFalse(find(decorate, "banner_ads").isShown()); // the ad stand-in gives no ad; the page goes on

        RecyclerView tools = (RecyclerView) find(decorate, "recycler_edit");
        tap(tools.getChildAt(0)); // brightness
        drag(find(decorate, "adjust_edit"), 0.9f);
        DecoratePageLayout page = (DecoratePageLayout) find(decorate, "decoratePageLayout");
        assertTrue(page.getEditPanelLayout().getEditValueMap().toString(), page.getEditPanelLayout().getEditValueMap().size() > 0);
        shot(decorate, "album-decorate");
        View brightness = tools.getChildAt(0); // its name under its icon, not under the item's hidden selection mark
        assertTrue(brightness.findViewById(R.id.tv_filter_item_name).getTop() >= brightness.findViewById(R.id.iv_filter_item_icon).getBottom());

        int saved = albumCount();
        settle(1100); // Save drops a tap within a second of the last one
        tap(find(decorate, "btn_decorate_gallery_save"));
        await(() -> albumCount() == saved + 1);
        // captured from the GL preview, which took the picture's frame: the picture's size (this
        // JVM's GL draws no pixels)
        Bitmap taken = picture(new File(FileStorage.getSavePath()).listFiles((dir, name) -> !name.equals("a.jpg"))[0]);
        assertEquals("720x960", taken.getWidth() + "x" + taken.getHeight());
        // a plain save leaves the page, which ends as on a device: its GL preview, detached, waits
        // for its GL thread to release the engine
        await(decorate::isDestroyed);
    }
}
