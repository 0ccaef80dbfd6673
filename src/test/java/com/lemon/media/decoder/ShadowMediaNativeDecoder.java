/*
 * A Robolectric shadow for MediaNativeDecoder's static queries. The handle argument is ignored, so
 * every handle gets the same answers. durationMicros stays -1 until a test sets it.
 */
package com.lemon.media.decoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test stand-in for the native decoder: every file is a 720x1280 video of the length a test sets. */
@Implements(MediaNativeDecoder.class)
public class ShadowMediaNativeDecoder {
    /** The length in microseconds reported for every file. */
    public static volatile long durationMicros = -1;

    @Implementation
    protected static long getDuration(long handle) {
        // Read on each call. Being volatile, a value a test stores on one thread is seen by
        // decoding code on another.
        return durationMicros;
    }

    @Implementation
    protected static int getOriginalWidth(long handle) {
        return 720;
    }

    @Implementation
    protected static int getOriginalHeight(long handle) {
        return 1280;
    }
}
