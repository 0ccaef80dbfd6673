/*
 * Runs the app from its start and takes a photo. On the decorate page it checks the watermark's
 * place and its tip window, adds text, draws a pen stroke and switches the watermark through the
 * selector. After the save it checks that exactly one jpg reaches the save folder and that the
 * media scanner got its path. The saved pixels must differ, where the text and the mark are, from
 * a snapshot taken before the edits. Helpers find pop-up windows, build a drag gesture, map a view
 * into the picture container's coordinates and measure how much of a rectangle changed.
 */
package com.sollanor.fuport.business.decorate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.EditText;

import com.sollanor.fuport.AppStart;
import com.sollanor.fuport.MainActivity;
import com.sollanor.fuport.common.bitmap.FileStorage;
import com.sollanor.fuport.common.utlis.AppConfig;
import com.sollanor.fuport.editor.panel.textx.DeformableEditText;
import com.sollanor.fuport.facade.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaScannerConnection;

// From the shutter to the album: what the camera page captures opens its decorate page, and that
// page's save puts the file in the user's save folder, scanned into the gallery.
@Config(instrumentedPackages = "com.sollanor.fuport.business.decorate.CaptureToAlbumTest")
public class CaptureToAlbumTest extends AppStart {

    /**
     * listFiles gives null when the folder is absent, so an empty array is returned instead and
     * callers can read length before anything is saved.
     */
    private static File[] saved(String suffix) {
        File[] files = new File(FileStorage.getSavePath()).listFiles((dir, name) -> name.endsWith(suffix));
        return files == null ? new File[0] : files;
    }

    /** The shown window that holds the text: the page's tip, a pop-up of the application's context. */
    private static View tip(String text) {
        // Searches every window view in WindowManagerGlobal, not only the activity's, because the
        // tip is its own pop-up window; returns null when no window shows the text.
        return WindowManagerGlobal.getInstance().getWindowViews().stream().filter(window -> withText(window, text) != null).findFirst().orElse(null);
    }

    static void stroke(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // All three events share the down time t and are 20 ms apart, forming one gesture: down at
        // (50, 100) from the view's top left, a move to (120, 160), and up there.
        long t = android.os.SystemClock.uptimeMillis();
        View root = view.getRootView();
        // Adding the view's window location makes the points window-relative, and dispatching to
        // the root sends the touch through normal hit testing.
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, at[0] + 50, at[1] + 100, 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, at[0] + 120, at[1] + 160, 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_UP, at[0] + 120, at[1] + 160, 0));
        // Idling runs whatever the gesture posted to the main looper before the caller checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The view's rectangle in the page's picture container (the view that the save captures). */
    static Rect inContainer(View view, View container) {
        // Both locations are window-relative, so their difference is the view's offset in the
        // container; a 300 by 100 view at (0, 900) with the container at (0, 200) gives Rect(0,
        // 700, 300, 800).
        int[] at = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(at);
        container.getLocationInWindow(origin);
        return new Rect(at[0] - origin[0], at[1] - origin[1], at[0] - origin[0] + view.getWidth(), at[1] - origin[1] + view.getHeight());
    }

    /** The share of the rectangle's pixels whose colour in the saved file (at its scale) is far from the page's before the edit. */
    private static float changed(Bitmap file, Bitmap before, Rect r) {
        // The saved file can differ in size from the on-screen container; scale maps a container
        // pixel into the file, so a width of 1080 over 540 gives 2 and (10, 20) is read at (20,
        // 40).
        float scale = (float) file.getWidth() / before.getWidth();
        int far = 0;
        for (int y = r.top; y < r.bottom; y++) {
            for (int x = r.left; x < r.right; x++) {
                int a = file.getPixel((int) (x * scale), (int) (y * scale));
                int b = before.getPixel(x, y);
                // A pixel counts as changed when the summed absolute differences of red, green and
                // blue exceed 120, so 50+40+40=130 counts and 40+40+40=120 does not.
                far += Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) > 120 ? 1 : 0;
            }
        }
        // An empty rectangle divides zero by zero, and the resulting NaN fails any greater-than
        // check.
        return (float) far / (r.width() * r.height());
    }

    @Test
    public void aPhotoIsTakenEditedWithTextAndSavedToTheAlbum() throws Exception {
        MainActivity main = startApp();
        View root = main.getWindow().getDecorView();
        await(() -> { // the shutter, until the picture's page covers it
            // The shutter is tapped only while no save button exists, so a retry never takes a
            // second photo once the page is up.
            if (first(root, SaveCircleView.class) == null) {
                tap(find(main, "btn_shutter"));
            }
            return first(root, SaveCircleView.class) != null;
        });
        View container = find(main, "iv_decorate_picture_container");
        // the picture was taken upright: the mark stands upright at the picture's bottom left, with
        // its tip, which takes no touches, so they reach the page under it
        String hint = main.getString(R.string.str_click_to_select_more_watermark);
        await(() -> tip(hint) != null);
        View tip = tip(hint);
        assertTrue((((WindowManager.LayoutParams) tip.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        // The page is taken as the save button's parent, so the mark found is the one on the
        // decorate page.
        View page = (View) first(root, SaveCircleView.class).getParent();
        WaterMarkImageView mark = first(page, WaterMarkImageView.class);
        Rect placed = inContainer(mark, container);
        assertEquals(0f, mark.getRotation(), 0f);
        assertEquals(0, placed.left);
        // Bottom left means flush with the container's left edge, with the top in the lower half
        // and the bottom inside the container.
        assertTrue(placed.top > container.getHeight() / 2 && placed.bottom <= container.getHeight());
        shot(main, "photo_decorate");
        // A snapshot of the container before any edit, at its on-screen size; changed compares the
        // saved file against it.
        Bitmap before = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
        container.draw(new Canvas(before));

        tap(find(main, "btn_frag_decorate_text"));
        EditText text = first(root, EditText.class);
        text.setText("Hello");
        // Done closes the text input, and the typed text must then be in the page's
        // EditTextLayoutX.
        tap(find(main, "done"));
        assertEquals("Hello", first(root, com.sollanor.fuport.editor.panel.textx.EditTextLayoutX.class).getTextContent());
        shot(main, "photo_text");

        // the pen: its toolbar shows, a stroke is drawn over the picture
        tap(find(main, "btn_frag_decorate_pen"));
        com.sollanor.fuport.editor.panel.canvas.FuCanvasView canvas = first(root, com.sollanor.fuport.editor.panel.canvas.FuCanvasView.class);
        stroke(canvas);
        com.sollanor.fuport.editor.panel.canvas.CanvasToolbarViewLayout toolbar = first(root, com.sollanor.fuport.editor.panel.canvas.CanvasToolbarViewLayout.class);
        assertTrue(canvas.hasStrokes() && toolbar.isShown());
        shot(main, "photo_pen");
        tap(find(main, "btnDone"));
        // The typed text's rectangle is measured once the pen panel is done, and is used for the
        // pixel check after the save.
        Rect typed = inContainer(first(root, DeformableEditText.class), container);

        // a tap on the mark opens the selector, which slides up at the page's bottom, and ends the tip
        tap(mark);
        assertNull(tip(hint));
        int[] at = new int[2];
        View panel = find(main, "ll_watermark_selector_bg");
        panel.getLocationInWindow(at);
        // The panel's bottom equals the root's height, so it sits flush with the page's bottom.
        assertEquals(root.getHeight(), at[1] + panel.getHeight());
        // Picks the third item in the selector's list.
        tap(((ViewGroup) find(main, "rv_watermark_selector")).getChildAt(2).findViewById(R.id.iv_watermark_item));
        assertEquals(101, AppConfig.selectedWatermarkId); // the lovely one
        tap(find(main, "ll_watermark_arrow_down"));
        // Waits until the selector panel is gone from the view tree after the arrow is tapped.
        await(() -> find(main, "ll_watermark_selector_bg") == null);
        // A 6 by 6 square around the mark's original centre: a centre of (60, 900) gives Rect(57,
        // 897, 63, 903), and the newly chosen mark is expected to cover it.
        Rect shown = new Rect(placed.centerX() - 3, placed.centerY() - 3, placed.centerX() + 3, placed.centerY() + 3); // the mark's centre
        shot(main, "photo_watermark");

        SaveCircleView save = first(root, SaveCircleView.class);
        // The save button must be laid out with a size before it is tapped.
        assertTrue(save.getWidth() > 0 && save.getHeight() > 0);
        assertEquals(0, saved(".jpg").length); // nothing is saved before the save
        tap(save);
        await(() -> saved(".jpg").length > 0);
        File photo = saved(".jpg")[0];
        // Waiting for the scanner to receive the file's path means the save has gone on past
        // writing the file.
        await(() -> ShadowMediaScannerConnection.getSavedPaths().contains(photo.getPath()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, saved(".jpg").length); // one picture: without a share guide nothing is published
        Bitmap file = BitmapFactory.decodeFile(photo.getPath());
        // the text's and the watermark's pixels are where they showed
        assertTrue(changed(file, before, typed) > 0.2f);
        assertTrue(changed(file, before, shown) > 0.5f);
    }
}
