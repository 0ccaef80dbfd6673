/*
 * Runs JPEG transcoding on the JVM through one Robolectric implementation of its native method.
 */
package com.facebook.imagepipeline;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.facebook.imagepipeline.nativecode.JpegTranscoder;

import java.io.InputStream;
import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Fresco's native JPEG transcoder (libimagepipeline, shipped for Android's ABIs only), as a
 * Robolectric shadow: the JPEG is decoded, turned, scaled by numerator/8 and encoded again through
 * the platform's codecs.
 */
@Implements(JpegTranscoder.class)
public class ShadowJpegTranscoder {

    @Implementation
    protected static void __staticInitializer__() {
        // the library is not loaded: the natives below stand for it
    }

    /**
     * Scaling comes first, then rotation. With numerator 4, a 100 by 80 image becomes 50 by 40,
     * and a 90 degree turn makes it 40 by 50.
     */
    @Implementation
    protected static void nativeTranscodeJpeg(InputStream in, OutputStream out, int rotation, int scaleNumerator, int quality) {
        // If the stream can't be decoded, source is null and the getWidth call below throws.
        Bitmap source = BitmapFactory.decodeStream(in);
        Matrix matrix = new Matrix();
        matrix.postScale(scaleNumerator / 8f, scaleNumerator / 8f);
        matrix.postRotate(rotation);
        // Filtering is on, so scaled pixels are smoothed, and quality goes straight to the
        // encoder.
        Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true)
                .compress(Bitmap.CompressFormat.JPEG, quality, out);
    }
}
