/*
 * GLSurfaceView subclass whose only addition is a single detach callback, invoked before the base
 * class runs its own detach handling.
 */
package com.sollanor.fuport.decorate;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * Notifies a listener when this view is detached from its window.
 */
public class FuFrameGLSurfaceView extends GLSurfaceView {
    public interface OnDetachedListener{
        void onDetached();
    }
    public FuFrameGLSurfaceView(Context context) {
        super(context);
    }

    public FuFrameGLSurfaceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private OnDetachedListener detachedListener;

    @Override
    protected void onDetachedFromWindow() {
        // The listener is called without a null check, so setOnDetachedListener must run before
        // the view can be detached. The call comes before super, so the callback runs ahead of the
        // base detach handling.
        detachedListener.onDetached();
        super.onDetachedFromWindow();
    }

    public void setOnDetachedListener(OnDetachedListener listener){
        // Only one listener is kept, and a later call replaces the earlier one.
        this.detachedListener=listener;
    }
}
