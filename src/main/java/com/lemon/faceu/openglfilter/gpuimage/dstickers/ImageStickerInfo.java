/*
 * Adds frame-sequence fields to StickerInfo: reference width, frame limit, frame size, delay,
 * looping (true by default) and frame indices.
 */
package com.lemon.faceu.openglfilter.gpuimage.dstickers;

public final class ImageStickerInfo extends StickerInfo {

    public int scaleWidth;
    public int frameLimit;
    public int frameWidth;
    public int frameHeight;
    public int frameDelay;
    public boolean looping = true;

    public int[] frameIndices;
}
