package com.sollanor.fuport.business.decorate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lm.camerabase.env.CameraConfig;
import com.lm.fucamera.camera.CameraBase;
import com.sollanor.fuport.AppStart;
import com.sollanor.fuport.MainActivity;
import com.sollanor.fuport.common.bitmap.FileStorage;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaScannerConnection;

// From the shutter to the album: what the camera page captures opens its decorate page, and that
// page's save puts the file in the user's save folder, scanned into the gallery.
@Config(instrumentedPackages = "com.sollanor.fuport.business.decorate.CaptureToAlbumTest")
public class CaptureToAlbumTest extends AppStart {

    /** The started app, its camera preview on a TextureView (CameraConfig.useTextureView set before the start), whose surface the device hands over. */
    static MainActivity startCamera(MainActivity main) {
        TextureView view = first(main.getWindow().getDecorView(), TextureView.class);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), view.getWidth(), view.getHeight());
        return main;
    }

    /** NV21 frames from the camera device until the condition holds. */
    static void framesUntil(MainActivity main, BooleanSupplier condition) {
        CameraBase camera = (CameraBase) cameraPage(main).cameraView.getFuCameraCore().getFilterEngine().camera;
        Point size = camera.getPreviewSize();
        await(() -> {
            if (camera.getCamera() != null) {
                shadowOf((Camera) camera.getCamera()).invokePreviewCallback(new byte[size.x * size.y * 3 / 2]);
            }
            return condition.getAsBoolean();
        });
    }

    static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static File[] saved(String suffix) {
        File[] files = new File(FileStorage.getSavePath()).listFiles((dir, name) -> name.endsWith(suffix));
        return files == null ? new File[0] : files;
    }

    private static void stroke(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long t = android.os.SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, at[0] + 50, at[1] + 100, 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, at[0] + 120, at[1] + 160, 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_UP, at[0] + 120, at[1] + 160, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static File newest(File[] files) {
        File newest = files[0];
        for (File file : files) {
            if (file.getName().compareTo(newest.getName()) > 0) {
                newest = file;
            }
        }
        return newest;
    }

    @Test
    public void aPhotoIsTakenEditedWithTextAndSavedToTheAlbum() throws Exception {
        CameraConfig.useTextureView.set(true);
        MainActivity main = startCamera(startApp());
        View root = main.getWindow().getDecorView();
        framesUntil(main, () -> {
            tap(find(main, "btn_shutter"));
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
        int before = saved(".jpg").length;
        tap(save);
        await(() -> saved(".jpg").length > before);
        File photo = newest(saved(".jpg"));
        await(() -> ShadowMediaScannerConnection.getSavedPaths().contains(photo.getPath()));
        assertTrue(BitmapFactory.decodeFile(photo.getPath()).getWidth() > 0);
    }
}
