package com.lemon.libgraphic.bridging;

/**
 * Receives exported pixel data of the given total width and height.
 */
public interface PixelsReceiver {
    /**
     *
     * @param data 像素数据
     * @param width 总像素宽度
     * @param height 总像素高度
     */
    void onExport(final byte[] data, int width, int height);
}
