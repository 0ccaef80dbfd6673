/*
 * Extends StickerInfo with anchor strings, a reference width, pivot and offsets that
 * HandStickerFilter reads to place a sticker against a hand rectangle.
 */
package com.lemon.faceu.openglfilter.gpuimage.dstickers;

public final class AlignedStickerInfo extends StickerInfo {
    public String verticalAnchor;
    public String horizontalAnchor;

    public int scaleWidth;
    public float pivotX;
    public float pivotY;
    public float offsetX;
    public float offsetY;
}
