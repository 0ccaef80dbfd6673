/*
 * Subclass of the node type that forwards sizing, frame access, decorator, export and texture
 * updates to native calls on a picture handle. As in the base class, each method first checks for
 * a 0 handle and then returns 0, -1, null or nothing instead of calling native code. setDecorator
 * keeps no Java reference to the decorator and hands it straight to native code, and
 * applyDecorator later runs the native step and returns its int result.
 */
package com.lemon.libgraphic.objective;

import android.graphics.Bitmap;

import com.lemon.libgraphic.base.Frame;
import com.lemon.libgraphic.bridging.PixelsReceiver;
import com.lemon.libgraphic.bridging.PixelsWrap;
import com.lemon.libgraphic.decorator.Decorator;

/**
 * Textured node built from a file or pixel buffer. The base constructor's native object is
 * destroyed and replaced by the picture handle.
 */
public class Picture extends Object3D {

    /**
     * Layout codes; adaptiveLayoutType forwards any int without checking it against these three.
     */
    public static final int LAYOUT_NONE = 0;
    public static final int LAYOUT_CENTER_CROP = 1;
    public static final int LAYOUT_CENTER_INSIDE = 2;

    public Picture(String file) {
        super();
        // If the picture create call yields 0, the object behaves like a destroyed node and every
        // later call is a no-op.
        destroy();
        this.mNativeHandle = nativeCreatePicture(file);
    }

    public Picture(PixelsWrap pixels) {
        super();
        destroy();
        this.mNativeHandle = nativeCreatePicture(pixels);
    }

    public void resize(int width, int height) {
        if (mNativeHandle == 0) {
            return ;
        }
        // Zero or negative sizes are ignored, so resize(0, 480) makes no native call.
        if (width <= 0 || height <= 0) {
            return ;
        }
        nativeResize(mNativeHandle, width, height);
    }

    /**
     * Returns 0 once destroyed, which callers cannot tell apart from a native width of 0.
     */
    public int getWidth() {
        if (mNativeHandle == 0) {
            return 0;
        }
        return nativeGetWidth(mNativeHandle);
    }

    public int getHeight() {
        if (mNativeHandle == 0) {
            return 0;
        }
        return nativeGetHeight(mNativeHandle);
    }

    public int getPixelsWidth() {
        if (mNativeHandle == 0) {
            return 0;
        }
        return nativeGetPixelsWidth(mNativeHandle);
    }

    public int getPixelsHeight() {
        if (mNativeHandle == 0) {
            return 0;
        }
        return nativeGetPixelsHeight(mNativeHandle);
    }

    /**
     * Null here means no handle; otherwise the native result is returned as is.
     */
    public Frame getIdleFrame() {
        if (mNativeHandle == 0) {
            return null;
        }
        return nativeGetIdleFrame(mNativeHandle);
    }

    public Frame getOccupiedFrame() {
        if (mNativeHandle == 0) {
            return null;
        }
        return nativeGetOccupiedFrame(mNativeHandle);
    }

    public void setDecorator(Decorator decorator) {
        if (mNativeHandle == 0) {
            return ;
        }
        nativeSetDecorator(mNativeHandle, decorator);
    }

    public void adaptiveLayoutType(int layoutType) {
        if (mNativeHandle == 0) {
            return ;
        }
        nativeAdaptiveLayoutType(mNativeHandle, layoutType);
    }

    public void doExport(PixelsReceiver receiver) {
        if (mNativeHandle == 0) {
            return ;
        }
        nativeDoExport(mNativeHandle, receiver);
    }

    public void adjustRotation(int rotationDegrees) {
        if (mNativeHandle == 0) {
            return ;
        }
        nativeAdjustRotation(mNativeHandle, rotationDegrees);
    }

    public void updatePicture(Bitmap bitmap, int face) {
        // The bitmap is checked before the handle, so a null or recycled bitmap is skipped even on
        // a live picture.
        if (bitmap == null || bitmap.isRecycled()) {
            return ;
        }
        if (mNativeHandle == 0) {
            return ;
        }
        nativeUpdatePicture(mNativeHandle, bitmap, face);
    }

    /**
     * The four values go to native code as given; none is checked or replaced with KEEP.
     */
    public void updatePictureRect(float alpha, float beta, float gamma, float zi) {
        if (mNativeHandle == 0) {
            return ;
        }
        nativeUpdatePictureRect(mNativeHandle, alpha, beta, gamma, zi);
    }

    /**
     * Returns -1 without a handle, otherwise whatever the native call returns.
     */
    public int applyDecorator(boolean enableOccupiedFrameScreenOnly) {
        if (mNativeHandle == 0) {
            return -1;
        }
        return nativeApplyDecorator(mNativeHandle, enableOccupiedFrameScreenOnly);
    }

    private native long nativeCreatePicture(String file);
    private native long nativeCreatePicture(PixelsWrap pixels);
    private native void nativeResize(long handle, int width, int height);
    private native int nativeGetWidth(long handle);
    private native int nativeGetHeight(long handle);
    private native int nativeGetPixelsWidth(long handle);
    private native int nativeGetPixelsHeight(long handle);
    private native Frame nativeGetIdleFrame(long handle);
    private native Frame nativeGetOccupiedFrame(long handle);
    private native void nativeSetDecorator(long handle, Decorator decorator);
    private native void nativeAdaptiveLayoutType(long handle, int layoutType);
    private native void nativeDoExport(long handle, PixelsReceiver pixelsReceiver);
    private native void nativeAdjustRotation(long handle, int rotationDegrees);
    private native void nativeUpdatePicture(long handle, Bitmap bitmap, int face);
    private native void nativeUpdatePictureRect(long handle, float coefficient0, float coefficient1, float coefficient2, float coefficient3);
    private native int nativeApplyDecorator(long handle, boolean enableOccupiedFrameScreenOnly);
    private native int nativeGetIdleFramebuffer(long handle);
}
