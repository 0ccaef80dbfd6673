/*
 * Bundles a pixel buffer with its size. The constructor stores the buffer reference as given,
 * without copying it.
 */
package com.lemon.libgraphic.bridging;

import java.nio.ByteBuffer;

/**
 * RGBA pixels handed to the native library to build a Picture: the buffer and its size in pixels.
 */
public class PixelsWrap {
    public final ByteBuffer pixels;
    public final int width;
    public final int height;

    public PixelsWrap(ByteBuffer pixels, int width, int height) {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
    }
}
