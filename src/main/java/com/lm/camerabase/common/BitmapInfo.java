/*
 * Holds one image either as an Android Bitmap or as a native pixel buffer at nativePtr, with its
 * width, height, a format code and a Bundle for extra data. getBitmap converts the native buffer
 * lazily: the first call copies it into a new ARGB_8888 Bitmap through JniYuvEntry, frees the
 * buffer and zeroes nativePtr, so later calls return that same Bitmap. recycle and finalize
 * release whichever resource is still held. All three synchronize on the instance, check that
 * nativePtr is nonzero, and zero it after freeing.
 */
package com.lm.camerabase.common;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.lm.camerabase.utils.JniEntry;
import com.lm.camerabase.utils.JniYuvEntry;

public final class BitmapInfo {

    public @interface Format {
    }

    private Bitmap bitmap;

    /**
     * native数据的指针
     * 如果这个值不为0，则getBitmap()方法需要拷贝一次此对象中的数据到Bitmap对象上
     */
    public long nativePtr;

    /**
     * Bitmap的宽
     */
    public final int width;

    /**
     * Bitmap的高
     */
    public final int height;

    /**
     * Bitmap的像素格式
     */
    public @Format
    int format;

    /**
     * 存储额外数据
     */
    public final Bundle extras = new Bundle();

    /**
     * 用一个native指针生成BitmapInfo对象
     *
     * @param nativePtr native数据的指针
     */
    public BitmapInfo(long nativePtr, int width, int height, @Format int format) {
        this.nativePtr = nativePtr;
        this.width = width;
        this.height = height;
        this.format = format;
    }

    /**
     * 从一个原有的Bitmap中生成新的BitmapInfo对象
     */
    public BitmapInfo(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        // The Bitmap constructor always records format 1 and no native pointer, so getBitmap
        // returns the wrapped Bitmap unchanged.
        this.format = 1;
        nativePtr = 0;
    }

    /**
     * 将此BitmapInfo中的数据存在的 {@link #bitmap} 对象中并返回。
     * 如果 {@link #nativePtr} 值不为空，则触发一次数据拷贝动作
     */
    public synchronized Bitmap getBitmap() {

        // A nonzero pointer means the pixels still live in native memory. Zeroing it after the
        // free keeps recycle and finalize from freeing it a second time.
        if (nativePtr != 0) {
            // 从Native中拷贝
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            JniYuvEntry.copyToBitmap(nativePtr, bitmap, width, height, format);

            JniEntry.free(nativePtr);
            nativePtr = 0;
        }

        return bitmap;
    }

    public synchronized void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        if (nativePtr != 0) {
            JniEntry.free(nativePtr);
            nativePtr = 0;
        }
    }

    @Override
    public final String toString() {
        return "BitmapInfo{" + "ptr=" + nativePtr + ", width=" + width + ", height=" + height + '}';
    }

    @Override
    protected final void finalize() throws Throwable {
        synchronized (this) {
            if (nativePtr != 0) {
                JniEntry.free(nativePtr);
                nativePtr = 0;
            }
        }
        super.finalize();
    }
}
