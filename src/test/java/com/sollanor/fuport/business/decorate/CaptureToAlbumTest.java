package com.sollanor.fuport.business.decorate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;

import com.lm.camerabase.env.CameraConfig;
import com.sollanor.fuport.AppStart;
import com.sollanor.fuport.MainActivity;
import com.sollanor.fuport.common.bitmap.FileStorage;

import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaScannerConnection;

// From the shutter to the album: what the camera page captures opens its decorate page, and that
// page's save puts the file in the user's save folder, scanned into the gallery.
@Config(instrumentedPackages = "com.sollanor.fuport.business.decorate.CaptureToAlbumTest")
public class CaptureToAlbumTest extends AppStart {

    private static File[] saved(String suffix) {
        File[] files = new File(FileStorage.getSavePath()).listFiles((dir, name) -> name.endsWith(suffix));
        return files == null ? new File[0] : files;
    }

    static void stroke(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long t = android.os.SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, at[0] + 50, at[1] + 100, 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, at[0] + 120, at[1] + 160, 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_UP, at[0] + 120, at[1] + 160, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aPhotoIsTakenEditedWithTextAndSavedToTheAlbum() throws Exception {
        CameraConfig.useTextureView.set(true);
        MainActivity main = startCamera(startApp());
        View root = main.getWindow().getDecorView();
        framesUntil(main, () -> { // the shutter, until the picture's page covers it
            if (first(root, SaveCircleView.class) == null) {
                tap(find(main, "btn_shutter"));
            }
            return first(root, SaveCircleView.class) != null;
        });
        shot(main, "photo_decorate");

        tap(find(main, "btn_frag_decorate_text"));
        EditText text = first(root, EditText.class);
        text.setText("Hello");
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

        SaveCircleView save = first(root, SaveCircleView.class);
        assertTrue(save.getWidth() > 0 && save.getHeight() > 0);
        assertEquals(0, saved(".jpg").length); // nothing is saved before the save
        tap(save);
        await(() -> saved(".jpg").length > 0);
        File photo = saved(".jpg")[0];
        await(() -> ShadowMediaScannerConnection.getSavedPaths().contains(photo.getPath()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, saved(".jpg").length); // one picture: without a share guide nothing is published
        assertTrue(BitmapFactory.decodeFile(photo.getPath()).getWidth() > 0);
    }
}
