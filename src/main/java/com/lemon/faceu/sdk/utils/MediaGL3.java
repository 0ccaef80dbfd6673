/*
 * Loads the media_gl3 native library once, when the class initializes, and exposes native
 * pixel-buffer calls: set up and release buffer ids, dispatch a pixel read, then copy pixels into
 * a ByteBuffer. If loading fails, nativeLoaded becomes false, and any native call would then throw
 * UnsatisfiedLinkError.
 */
package com.lemon.faceu.sdk.utils;

import java.nio.ByteBuffer;

public class MediaGL3 {
    static public boolean nativeLoaded = true;

    static {
        try {
            System.loadLibrary("media_gl3");
        }catch (Throwable t) {
            nativeLoaded = false;
        }

    }

    public static native void initPixelBuffers(long[] pbBufferIds, int width, int height);
    public static native void releasePixelBuffers(long[] pbBufferIds);

    public static native void dispatchReadPixelCmd(long pbBufferId, int width, int height);

    public static native int copyPixels(long pbBufferId, int width, int height, ByteBuffer buf);

    public static native int copyPixels2(long frameBufferId, int width, int height, ByteBuffer buf);

}
