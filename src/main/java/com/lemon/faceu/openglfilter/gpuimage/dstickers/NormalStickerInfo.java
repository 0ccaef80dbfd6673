/*
 * Declares a StickerInfo subtype with no fields of its own, so it carries only the base fields.
 */
package com.lemon.faceu.openglfilter.gpuimage.dstickers;

public final class NormalStickerInfo extends StickerInfo {
}
