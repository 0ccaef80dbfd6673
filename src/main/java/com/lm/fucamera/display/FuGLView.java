/*
 * A FrameLayout that creates the GL view, builds its FuCameraCore and forwards host calls to them.
 * The constructor picks a TextureGlView or a SurfaceGlView from CameraConfig.useTextureView, adds
 * it as the only child and binds it to a new core. It publishes event messages 0 and 1 before and
 * after that setup. Release goes through the core's uninit, while pause only pauses the GL view.
 */
package com.lm.fucamera.display;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.lm.camerabase.env.CameraConfig;
import com.lm.camerabase.event2.EventBus;
import com.lm.camerabase.event2.EventMessage;
import com.lm.camerabase.utils.Logger;
import com.lm.camerabase.view.GlView;
import com.lm.camerabase.view.GlViewListener;
import com.lm.camerabase.view.SurfaceGlView;
import com.lm.camerabase.view.TextureGlView;
import com.lm.fucamera.render.FrameRender;

public final class FuGLView extends FrameLayout implements GlViewListener, CameraViewHost {
    private GlView glView;
    private FuCameraCore core;

    public FuGLView(Context context) {
        super(context);
        EventBus.instance.publisher.publish(EventMessage.obtain(0, 0));
        boolean useTextureView = CameraConfig.useTextureView.get();
        Logger.i("FuGLViewFactory", "createGLView, type: " + (useTextureView ? 1 : 0));
        final View view;
        // The flag is mapped to 1 or 0 and compared; true selects TextureGlView.
        if (1 == (useTextureView ? 1 : 0)) {
            glView = new TextureGlView(context);
        } else {
            glView = new SurfaceGlView(context);
        }
        view = glView.getView();
        addView(view);


        core = new FuCameraCore(getContext());
        // The core is created only after the GL view is in the layout, and it is bound to that
        // view at once.
        core.attachGlView(glView);
        glView.setGlViewListener(this);
        EventBus.instance.publisher.publish(EventMessage.obtain(1, 0));
    }

    @Override
    public void queueOnGlThread(Runnable runnable) {
        // Null runnables and a missing view are ignored; otherwise the work runs on the GL view's
        // thread.
        if (glView != null && runnable != null) {
            glView.queueEvent(runnable);
        }
    }

    @Override
    public void setFaceDetectListener(IImageProvider.FaceDetectListener listener) {
    }

    @Override
    public FuCameraCore getFuCameraCore() {
        return core;
    }

    @Override
    public void setFrameRender(FrameRender frameRender) {
        core.setFrameRender(frameRender);
        // core.setFrameRender already requests a render; this asks the view once more.
        glView.requestRender();
    }

    @Override
    public void onPause() {
        Logger.i("FuCameraView", "pause gpuimage view and destroy filters");
        glView.onPause();
    }

    @Override
    public void release() {
        if (core != null) {
            core.uninit();
        }
    }

    @Override
    public void releaseView() {
        // Reached through GlViewListener; releases the same way release does.
        release();
    }
}
