/*
 * Frame whose bitmap is read from a FrameSource only when first requested, then cached. Width and
 * height come from the cached bitmap when present and otherwise from the source, so asking for the
 * size never triggers a read.
 */
package com.lm.fucamera.display;

import android.graphics.Bitmap;

public final class LazyFrame implements FaceFrame {

    private final FrameSource source;
    public int index;
    public FaceFrame.FaceFrameParams listener;
    private Bitmap mBitmap;

    public LazyFrame(FrameSource source) {
        this.source = source;
    }

    @Override
    public final int getWidth() {
        return mBitmap != null ? mBitmap.getWidth() : source.getWidth();
    }

    @Override
    public final int getHeight() {
        return mBitmap != null ? mBitmap.getHeight() : source.getHeight();
    }

    @Override
    public final synchronized Bitmap getBitmap() {
        // A recycled bitmap counts as absent and is read again; synchronization keeps two threads
        // from reading the source at once.
        if (mBitmap == null || mBitmap.isRecycled()) {
            mBitmap = source.readBitmap();
        }
        return mBitmap;
    }

    /**
     * Setting null makes the next getBitmap read from the source again.
     */
    public final synchronized void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public interface FrameSource {
        int getWidth();

        int getHeight();

        Bitmap readBitmap();
    }
}
