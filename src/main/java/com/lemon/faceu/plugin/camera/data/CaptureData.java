package com.lemon.faceu.plugin.camera.data;

import android.graphics.Bitmap;

/**
 * The last captured frame: the decorate video page keeps it here, and the share module hands it
 * out as the bitmap to share. It stays null until a page sets it.
 */
public final class CaptureData {
    private static final CaptureData INSTANCE = new CaptureData();

    public Bitmap mBitmap;

    public static CaptureData getInstance() {
        return INSTANCE;
    }
}
