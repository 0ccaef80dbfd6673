/*
 * Mirrors a node tree held in native code. Each instance keeps a native handle plus a Java list of
 * children, and each public method forwards to a native call with that handle. A handle of 0 marks
 * a node with no native object, and every method then returns false, null or nothing without
 * calling native code. Child add and remove update the Java list first and then the native tree,
 * so index-based calls line up only while all changes go through these methods.
 */
package com.lemon.libgraphic.objective;

import java.util.ArrayList;
import java.util.List;

public class Object3D {
    /**
     * Passed as the fourth value by every transform setter below; the three-argument setters give
     * callers no way to choose it.
     */
    public static final float KEEP = Float.MAX_VALUE;

    protected static final String TAG = "Object3D";

    /**
     * Native object address; 0 means none, either after destroy or when a native create call
     * yields 0.
     */
    protected long mNativeHandle;
    /**
     * Holds children in insertion order; getChild and removeChild(int) use these indices.
     */
    protected List<Object3D> mChildren;

    public Object3D() {
        super();
        this.mChildren = new ArrayList<>();
        // Subclass constructors call this, destroy the base native object and then set the handle
        // to their own native object.
        this.mNativeHandle = nativeCreateObject3D();
    }

    public void setPosition(float x, float y, float z) {
        if (mNativeHandle == 0) {
            return ;
        }
        nativeSetPosition(mNativeHandle, x, y, z, KEEP);
    }

    /**
     * Results go into the caller's array, which needs at least 3 slots; a null or shorter array
     * leaves it untouched with no error, as does a missing handle.
     */
    public void getPosition(float []coordinate) {
        if (mNativeHandle == 0) {
            return ;
        }
        if (coordinate == null || coordinate.length < 3) {
            return ;
        }
        nativeGetPosition(mNativeHandle, coordinate);
    }

    public void setRotation(float alpha, float beta, float gamma) {
        if (mNativeHandle == 0) {
            return ;
        }
        nativeSetRotation(mNativeHandle, alpha, beta, gamma, KEEP);
    }

    public void getRotation(float []coordinate) {
        if (mNativeHandle == 0) {
            return ;
        }
        if (coordinate == null || coordinate.length < 3) {
            return ;
        }
        nativeGetRotation(mNativeHandle, coordinate);
    }

    public void setScale(float alpha, float beta, float gamma) {
        if (mNativeHandle == 0) {
            return ;
        }
        nativeSetScale(mNativeHandle, alpha, beta, gamma, KEEP);
    }

    public void getScale(float []coordinate) {
        if (mNativeHandle == 0) {
            return ;
        }
        if (coordinate == null || coordinate.length < 3) {
            return ;
        }
        nativeGetScale(mNativeHandle, coordinate);
    }

    /**
     * A null child throws NullPointerException when its handle is read. ArrayList.add returns
     * true, so adding the same child twice lists it twice and returns true both times.
     */
    public boolean addChild(Object3D child) {
        if (mNativeHandle == 0 || child.mNativeHandle == 0) {
            return false;
        }
        boolean add = mChildren.add(child);
        nativeAddChild(mNativeHandle, child.mNativeHandle);
        return add;
    }

    public boolean removeChild(Object3D child) {
        if (mNativeHandle == 0 || child.mNativeHandle == 0) {
            return false;
        }
        // The native removal below runs even when the child was not in the Java list, in which
        // case the method returns false.
        boolean remove = mChildren.remove(child);
        nativeRemoveChild(mNativeHandle, child.mNativeHandle);
        return remove;
    }

    public Object3D removeChild(int index) {
        if (mNativeHandle == 0) {
            return null;
        }
        if (index < 0 || index >= mChildren.size()) {
            return null;
        }
        Object3D child = mChildren.remove(index);
        // The int argument selects the index overload of nativeRemoveChild, not the handle one.
        // The index was checked against the Java list, so with 3 children index 2 passes and index
        // 3 returns null.
        nativeRemoveChild(mNativeHandle, index);
        return child;
    }

    public Object3D getChild(int index) {
        if (mNativeHandle == 0) {
            return null;
        }
        if (index < 0 || index >= mChildren.size()) {
            return null;
        }
        return mChildren.get(index);
    }

    public void init() {
        if (mNativeHandle == 0) {
            return ;
        }
        nativeInit(mNativeHandle);
    }

    public void uninit() {
        if (mNativeHandle == 0) {
            return ;
        }
        nativeUninit(mNativeHandle);
    }

    public void surfaceResize(int width, int height) {
        if (mNativeHandle == 0) {
            return ;
        }
        nativeSurfaceResize(mNativeHandle, width, height);
    }

    /**
     * A second call does nothing because the handle is already 0; the children list is left as it
     * is.
     */
    public void destroy() {
        if (mNativeHandle == 0) {
            return ;
        }
        nativeDestroy(mNativeHandle);
        mNativeHandle = 0;
    }

    private native long nativeCreateObject3D();

    private native void nativeInit(long handle);
    private native void nativeUninit(long handle);
    private native void nativeSurfaceResize(long handle, int width, int height);
    private native void nativeDestroy(long handle);

    private native void nativeSetPosition(long handle, float alpha, float beta, float gamma, float zi);
    private native void nativeGetPosition(long handle, float []coordinate);
    private native void nativeSetRotation(long handle, float alpha, float beta, float gamma, float zi);
    private native void nativeGetRotation(long handle, float []coordinate);
    private native void nativeSetScale(long handle, float alpha, float beta, float gamma, float zi);
    private native void nativeGetScale(long handle, float []coordinate);

    private native void nativeAddChild(long nativeHandle, long childNativeHandle);
    private native void nativeRemoveChild(long nativeHandle, long childNativeHandle);
    private native void nativeRemoveChild(long nativeHandle, int index);
}
