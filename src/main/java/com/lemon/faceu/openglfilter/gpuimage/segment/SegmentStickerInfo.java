package com.lemon.faceu.openglfilter.gpuimage.segment;

import com.lemon.faceu.openglfilter.gpuimage.dstickers.StickerInfo;

/**
 * A sticker of type "B": frames drawn as the background behind the person, needing background
 * segmentation ("seg_background"). Only the common sticker fields describe it.
 */
public final class SegmentStickerInfo extends StickerInfo {
}
