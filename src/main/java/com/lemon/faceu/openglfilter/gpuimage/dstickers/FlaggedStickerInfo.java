/*
 * Extends StickerInfo with one extra public boolean, mirrored.
 */
package com.lemon.faceu.openglfilter.gpuimage.dstickers;

public final class FlaggedStickerInfo extends StickerInfo {
    public boolean mirrored;
}
