/*
 * Wraps a native decorator object addressed by mNativeHandle, where zero means there is none.
 * Every public method returns early in that case and otherwise forwards to the matching native
 * call. Decorators form a singly linked chain through append, mirrored natively by passing the
 * next handle, or 0 to end the chain.
 */
package com.lemon.libgraphic.decorator;

public abstract class Decorator {
    private static final String TAG = "Decorator";
    protected long mNativeHandle;

    protected Decorator mNext = null;
    protected float mProgress;

    public void initGL() {
        if (mNativeHandle == 0) {
            return;
        }
        nativeInitGL(mNativeHandle);
    }

    public void uninitGL() {
        if (mNativeHandle == 0) {
            return;
        }
        nativeUninitGL(mNativeHandle);
    }

    public void adjust(float progress) {
        if (mNativeHandle == 0) {
            return;
        }
        // mProgress keeps the last value only when a native object exists.
        mProgress = progress;
        nativeAdjust(mNativeHandle, progress);
    }

    public void applyTransform(float[] matrix) {
        if (mNativeHandle == 0) {
            return;
        }
        nativeApplyTransform(mNativeHandle, matrix);
    }

    public void outputTransform(float[] matrix) {
        if (mNativeHandle == 0) {
            return;
        }
        nativeOutputTransform(mNativeHandle, matrix);
    }

    public void append(Decorator next) {
        // mNext is updated even without a native object, so the Java chain can differ from the
        // native one.
        mNext = next;
        if (mNativeHandle == 0) {
            return;
        }
        if (next == null) nativeAppend(mNativeHandle, 0);
        else nativeAppend(mNativeHandle, next.mNativeHandle);
    }

    public void destroy() {
        if (mNativeHandle == 0) {
            return;
        }
        nativeDestroy(mNativeHandle);
        // Zeroing the handle makes a second destroy, and every later call, do nothing.
        mNativeHandle = 0;
    }


    private native void nativeInitGL(long nativeHandle);
    private native void nativeUninitGL(long nativeHandle);
    private native void nativeAdjust(long nativeHandle, float progress);
    private native void nativeApplyTransform(long nativeHandle, float[] matrix);
    private native void nativeOutputTransform(long nativeHandle, float[] matrix);
    private native void nativeAppend(long nativeHandle, long next);
    private native void nativeDestroy(long nativeHandle);
}
