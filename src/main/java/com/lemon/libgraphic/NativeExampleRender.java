/*
 * GLSurfaceView renderer whose callbacks and public methods each forward to a static native
 * function in lmgraphic, with the picture path passed in at construction. The native functions are
 * static and take no handle, so any state they keep is not tied to this Java instance.
 */
package com.lemon.libgraphic;

import android.opengl.GLSurfaceView;

import com.lemon.libgraphic.bridging.PixelsReceiver;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class NativeExampleRender implements GLSurfaceView.Renderer {

    static {
        System.loadLibrary("lmgraphic");
    }

    public NativeExampleRender(String picture) {
        super();
        onInstance(picture);
    }

    private static native void onInstance(String picture);

    private static native void onDestroy();

    private static native void onGLCreate();

    private static native void onSurfaceChanged(int width, int height);

    private static native void onDrawFrame();

    private static native void onAdjust(int type, float value);

    private static native void onDoExport(PixelsReceiver pixelsReceiver);

    @Override
    /*** Called when the surface is created or recreated. ***/
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        onGLCreate();
    }

    @Override
    /*** Called when the surface changed size. ***/
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Resolves to the static two-int native overload, not this method, so there is no
        // recursion.
        onSurfaceChanged(width, height);
    }

    @Override
    /*** Called for each frame. ***/
    public void onDrawFrame(GL10 gl) {
        // Resolves to the no-argument native overload rather than this method.
        onDrawFrame();
    }

    public void destroy() {
        onDestroy();
    }

    public void adjust(@DecorateType.Decorate int type, float value) {
        onAdjust(type, value);
    }

    public void doExport(PixelsReceiver pixelsReceiver) {
        onDoExport(pixelsReceiver);
    }

}
