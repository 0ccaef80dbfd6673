package com.lm.camerabase.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.lm.camerabase.common.BitmapInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Stand-in for the native TurboJPEG wrapper (not rebuilt): JPEG encode and decode through the
 * platform's Bitmap codecs.
 */
public final class TJpegUtils {
    private TJpegUtils() {
    }

    /** Writes bitmap as a JPEG file; 0 on success, -1 on failure. */
    public static int compress(Bitmap bitmap, int quality, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out) ? 0 : -1;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Decodes jpeg at 1/sampleSize of its size. */
    public static BitmapInfo decodeJpeg(byte[] jpeg, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return new BitmapInfo(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options));
    }

    /** Decodes jpeg, turned by rotate degrees and scaled to width x height, into out as RGBA bytes. */
    public static void decodeToAbgr(byte[] jpeg, byte[] out, int rotate, int width, int height) {
        Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        Bitmap turned = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
        Bitmap.createScaledBitmap(turned, width, height, true).copyPixelsToBuffer(ByteBuffer.wrap(out));
    }
}
