/*
 * Two static helpers. drawableToBitmap reuses a BitmapDrawable's bitmap or renders any other
 * drawable into a new one. saveBitmap compresses a bitmap to a file and reports whether the write
 * succeeded.
 */
package com.lm.components.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Drawables to bitmaps, and bitmaps to JPEG files. */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // The drawable's own bitmap is returned, not a copy, so recycling or editing it affects
        // the drawable too.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size, such as a ColorDrawable reporting -1, are drawn at 1 x
        // 1 rather than making createBitmap fail.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the drawable's own bounds, and they stay set after this call.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** Writes the bitmap as a JPEG to path, making its folder; returns whether it was written. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        // An existing folder passes; if mkdirs fails, false is returned before any file is opened.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 95 on the 0 to 100 scale; JPEG keeps no alpha, so transparency is flattened,
            // and compress's own result is returned.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            return false;
        } finally {
            IoUtils.safeClose(out);
        }
    }
}
