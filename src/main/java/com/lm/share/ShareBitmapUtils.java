/*
 * Bitmap and file helpers for sharing: write a byte array to a file, copy a bitmap through a
 * Matrix, and centre-crop then scale to an exact size. Each helper turns common failures into a
 * return value (false, null or the original bitmap) instead of throwing, and logs through ShareLog
 * where it logs at all.
 */
package com.lm.share;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.lm.components.share.log.ShareLog;
import com.lm.components.utils.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ShareBitmapUtils {
    /**
     * Returns true only after both write and flush succeed. The file is created or truncated
     * before writing, so a failed write can leave it empty or partial.
     */
    public static boolean saveBytesToFile(byte[] bytes, File file) {
        FileOutputStream fileOutputStream = null;
        try {
            // Opening the stream truncates an existing file; if the constructor fails, nothing is
            // open and the outer catch handles it.
            FileOutputStream outputStream = new FileOutputStream(file);
            try {
                outputStream.write(bytes);
                outputStream.flush();
                IoUtils.safeClose(outputStream);
                return true;
            } catch (IOException e) {
                fileOutputStream = outputStream;
                try {
                    ShareLog.e("ShareBitmapUtils", "save file error:" + file.getAbsolutePath(), e);
                    IoUtils.safeClose(fileOutputStream);
                    return false;
                } catch (Throwable th) {
                    IoUtils.safeClose(fileOutputStream);
                    throw th;
                }
            } catch (Throwable th) {
                // Throwables other than IOException close the stream and then propagate to the
                // caller instead of turning into false.
                fileOutputStream = outputStream;
                IoUtils.safeClose(fileOutputStream);
                throw th;
            }
        } catch (IOException e) {
            // Reached when the stream could not be opened at all, for example because the parent
            // directory is missing or the path is a directory.
            ShareLog.e("ShareBitmapUtils", "save file error:" + file.getAbsolutePath(), e);
            IoUtils.safeClose(fileOutputStream);
            return false;
        }
    }

    public static Bitmap createBitmapWithMatrix(Bitmap bitmap, int width, int height, Matrix matrix) {
        Bitmap result = null;
        try {
            // Copies the region from (0,0) of size width by height, with filtering. width and
            // height must fit inside bitmap, or createBitmap throws IllegalArgumentException,
            // which is not caught here.
            result = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        } catch (OutOfMemoryError e) {
            // Free memory and retry once; returns null if it still fails
            System.gc();
            System.runFinalization();
            try {
                result = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            } catch (OutOfMemoryError e2) {
                result = null;
            }
        }
        return result;
    }

    // Crops the bitmap around its center to the target aspect ratio, then scales it to the target size.
    public static Bitmap cropBitmap(Bitmap bitmap, boolean unusedFlag, int targetWidth, int targetHeight) {
        // A null input gives null rather than an exception.
        if (bitmap == null) {
            ShareLog.e("ShareBitmapUtils", "can't crop a null bitmap");
            return null;
        }
        try {
            Bitmap cropped;
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            ShareLog.d("ShareBitmapUtils", "crop bitmap, not need crop? " + (bitmapWidth * targetHeight == bitmapHeight * targetWidth));
            // Compares aspect ratios by cross-multiplying, which avoids division. For example,
            // 800x600 against 400x300 gives 240000 on both sides, so the bitmap is only scaled.
            if (bitmapWidth * targetHeight == bitmapHeight * targetWidth) {
                cropped = bitmap;
            } else if (bitmapWidth >= targetWidth && bitmapHeight <= targetHeight) {
                // The source is at least as wide as the target and no taller, so keep the full
                // height and take a centred strip of width h*tw/th. For 800x300 to 400x400 the
                // strip is 300 wide, starting at x=250.
                cropped = Bitmap.createBitmap(bitmap, (bitmapWidth - (bitmapHeight * targetWidth / targetHeight)) / 2, 0, bitmapHeight * targetWidth / targetHeight, bitmapHeight, null, false);
            } else if ((bitmapHeight >= targetHeight && bitmapWidth >= targetWidth && (bitmapHeight * 1.0 / bitmapWidth) < (targetHeight * 1.0 / targetWidth)) || (bitmapHeight <= targetHeight && (bitmapHeight * 1.0 / targetHeight) < (bitmapWidth * 1.0 / targetWidth))) {
                // The source is relatively wider than the target. For 1000x500 to 400x400, 0.5 <
                // 1.0 selects this branch, which takes a 500-wide strip starting at x=250 and
                // later scales it to 400x400.
                cropped = Bitmap.createBitmap(bitmap, (bitmapWidth - (bitmapHeight * targetWidth / targetHeight)) / 2, 0, bitmapHeight * targetWidth / targetHeight, bitmapHeight, null, false);
            } else if ((bitmapWidth > targetWidth || bitmapHeight < targetHeight)
                    && !(bitmapHeight >= targetHeight && bitmapWidth >= targetWidth && (bitmapHeight * 1.0 / bitmapWidth) > (targetHeight * 1.0 / targetWidth))
                    && !(bitmapWidth <= targetWidth && bitmapHeight <= targetHeight && (bitmapHeight * 1.0 / bitmapWidth) > (targetHeight * 1.0 / targetWidth))) {
                cropped = null;
            } else {
                // The source is relatively taller, so keep the full width and take a centred band
                // of height w*th/tw. For 500x1000 to 400x400 the band is 500 high, starting at
                // y=250.
                cropped = Bitmap.createBitmap(bitmap, 0, (bitmapHeight - (bitmapWidth * targetHeight / targetWidth)) / 2, bitmapWidth, bitmapWidth * targetHeight / targetWidth, null, false);
            }
            // Scaling runs after every crop branch, so a successful result always has exactly
            // targetWidth by targetHeight pixels.
            cropped = Bitmap.createScaledBitmap(cropped, targetWidth, targetHeight, true);
            ShareLog.d("ShareBitmapUtils", "createScaleBitmap targetWidth: " + targetWidth + " targetHeight: " + targetHeight);
            return cropped;
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError during cropping or scaling returns the input untouched, at its
            // original size.
            return bitmap;
        }
    }
}
