package com.lemon.faceu.openglfilter.gpuimage.dstickers;

/**
 * Base sticker description. HandStickerFilter reads width, height and gestureType from it.
 */
public class StickerInfo {
    public String name;
    public String label;
    public String iconPath;
    public String dataPath;

    public int width;
    public int height;
    public int priority;
    public int sortOrder;
    public int frameCount;
    public int gestureType;    //决定贴纸绘制时机

    public boolean isLooping;
    public boolean isFlipped;
    public boolean isMirrored;
    /** Rewind the sticker's sound when its frames start over. */
    public boolean restartAudio;
}
