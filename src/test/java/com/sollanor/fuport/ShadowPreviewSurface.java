/*
 * Gives each TextureView a SurfaceTexture as soon as the view can be drawn. On attach, the shadow
 * runs TextureView's own attach code through the reflector and adds a pre-draw listener. Each
 * pre-draw calls draw, which makes the surface once and tells the view's listener. Detach removes
 * the listener before TextureView's own detach code runs, so no surface is made while the view is
 * torn down.
 */
package com.sollanor.fuport;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * A TextureView's surface, as a device's hardware window gives it (Robolectric's draws in software,
 * so a TextureView never gets one): once the view is attached, shown and laid out, its first draw
 * makes the SurfaceTexture (onSurfaceTextureAvailable); TextureView itself then tells its size
 * changes, and its detach destroys the surface (onSurfaceTextureDestroyed). As on a device, the
 * surface outlives the view's hiding and its window's stop.
 */
@Implements(TextureView.class)
public class ShadowPreviewSurface extends ShadowTextureView {
    /**
     * Returning true lets every draw go ahead. The listener stays for the whole attachment and
     * does nothing once a surface exists.
     */
    private final ViewTreeObserver.OnPreDrawListener drawn = () -> {
        draw();
        return true;
    };

    @Implementation
    protected void onAttachedToWindow() {
        reflector(TextureViewReflector.class, realView).onAttachedToWindow();
        realView.getViewTreeObserver().addOnPreDrawListener(drawn);
    }

    @Implementation
    protected void onDetachedFromWindowInternal() {
        realView.getViewTreeObserver().removeOnPreDrawListener(drawn);
        reflector(TextureViewReflector.class, realView).onDetachedFromWindowInternal();
    }

    private void draw() {
        TextureView view = (TextureView) realView;
        // Skipped while a surface exists, while the view or its window is hidden, or while it has
        // no size yet. A later pre-draw retries, e.g. once layout gives the view 1080x1440.
        if (view.getSurfaceTexture() != null || !view.isShown() || view.getWidth() == 0 || view.getHeight() == 0
                || view.getWindowVisibility() != View.VISIBLE) {
            return;
        }
        // false means not single-buffered. The default buffer size is the view's size at this
        // moment.
        SurfaceTexture surface = new SurfaceTexture(false);
        surface.setDefaultBufferSize(view.getWidth(), view.getHeight());
        // Written straight into mSurface, so getSurfaceTexture returns it and TextureView's own
        // code treats it as its surface.
        reflector(TextureViewReflector.class, view).setSurface(surface);
        if (view.getSurfaceTextureListener() != null) {
            view.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
        }
    }

    @ForType(TextureView.class)
    interface TextureViewReflector {
        @Direct
        void onAttachedToWindow();

        @Direct
        void onDetachedFromWindowInternal();

        @Accessor("mSurface")
        void setSurface(SurfaceTexture surface);
    }
}
