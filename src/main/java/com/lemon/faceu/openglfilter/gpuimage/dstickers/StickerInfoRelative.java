/*
 * Extends StickerInfo with placement data: frame paths, horizontal and vertical layout codes, an
 * anchor type, offsets, a scale, and an anchor point that defaults to the centre (0.5, 0.5).
 */
package com.lemon.faceu.openglfilter.gpuimage.dstickers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

/**
 * 使用相对位置的贴纸信息。
 */

public final class StickerInfoRelative extends StickerInfo {

    /**
     * Annotations with no members and source retention only; they are dropped at compile time and
     * restrict no values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface HorizLayoutType {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface VertLayoutType {}

    public ArrayList<String> framePaths;
    public int horizLayout;
    public int vertLayout;
    public int anchorType;
    public float offsetX;
    public float offsetY;
    public float anchorX = 0.5f;
    public float anchorY = 0.5f;
    public float scale;

}
