/*
 * Node type with its own native scene object, adding draw and ortho calls that forward to it and
 * do nothing once the handle is 0.
 */
package com.lemon.libgraphic.objective;

public class Scene extends Object3D {

    public Scene() {
        super();
        destroy();
        this.mNativeHandle = nativeCreateScene();
    }

    public void draw() {
        if (mNativeHandle == 0) {
            return ;
        }
        nativeDraw(mNativeHandle);
    }

    /**
     * All six values go to native code in the given order without checks.
     */
    public void ortho(float l, float r, float b, float t, float n, float f) {
        if (mNativeHandle == 0) {
            return ;
        }
        nativeOrtho(mNativeHandle, l, r, b, t, n, f);
    }

    private native long nativeCreateScene();

    private native void nativeDraw(long handle);

    private native void nativeOrtho(long handle, float l, float r, float b, float t, float n, float f);
}
