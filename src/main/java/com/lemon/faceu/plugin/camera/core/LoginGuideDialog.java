/*
 * Bridges the camera core's FrameRender callbacks to an effect engine and to the MiddlewareJni
 * effect calls. The page sets engineHandle, effectTranslator and effectStatusListener, then
 * applies effects. Every apply ends by reading the engine's statuses back and handing them to the
 * listener. On the render side, draw uses the size that onOutputSizeChanged last recorded, and
 * pause, resume and scene updates go straight to the engine.
 */
package com.lemon.faceu.plugin.camera.core;

import android.opengl.GLES20;
import android.os.SystemClock;

import com.lemon.faceu.plugin.camera.middleware.EffectStatusListener;
import com.lemon.faceu.plugin.camera.middleware.EffectTranslator;
import com.lemon.faceu.plugin.camera.middleware.MiddlewareJni;
import com.lemon.pieffect.EffectEngineWrapper;
import com.lm.camerabase.detect.DetectResult;
import com.lm.fucamera.render.FrameRender;
import com.sollanor.fuport.common.effectstg.EffectItem;

import java.nio.FloatBuffer;

/**
 * The camera preview's effect pass: each camera frame is drawn through the effect engine into the
 * frame buffer the camera core gives, and the effects the camera page picks are applied to the
 * engine handle the page creates (engineHandle). After each change the engine's effect statuses go
 * to effectStatusListener.
 */
public final class LoginGuideDialog implements FrameRender {
    private final EffectEngineWrapper effectEngine;
    public EffectTranslator effectTranslator;
    public EffectStatusListener effectStatusListener;
    /**
     * Volatile, so a handle stored from one thread is seen by later apply calls made on another
     * thread.
     */
    public volatile long engineHandle;
    public int mPictureType;
    private int outputWidth;
    private int outputHeight;

    public LoginGuideDialog(EffectEngineWrapper effectEngine) {
        this.effectEngine = effectEngine;
    }

    /** Applies the effect at the given folder in the slot of its type. */
    public void applyEffect(EffectItem item) {
        // The translator gets the current picture type before the middleware applies the effect.
        if (effectTranslator != null) {
            effectTranslator.setPictureType(mPictureType);
        }
        // Uses the callback variant with the item's own type, id and version; the default and
        // internal paths below pass 0 for both id and version.
        MiddlewareJni.applyEffectWithCallback(engineHandle, item.path, "params", item.type, item.effectID, item.version);
        notifyStatuses();
    }

    /** With no effect picked, the default effect (type 1, no id) at dir. */
    public void applyDefaultEffect(String dir) {
        if (effectTranslator != null) {
            effectTranslator.setPictureType(mPictureType);
        }
        MiddlewareJni.applyEffect(engineHandle, dir, "params", 1, 0, 0);
        notifyStatuses();
    }

    /** An effect of the app's own (e.g. 1003, exposure) at dir. */
    public void loadInternalEffect(int type, String dir) {
        // No picture type is pushed here, unlike the other two apply paths.
        MiddlewareJni.applyEffect(engineHandle, dir, "params", type, 0, 0);
        notifyStatuses();
    }

    public void setPercentage(String key, float value) {
        effectEngine.setPercentage(key, value);
    }

    private void notifyStatuses() {
        // The listener is read once, so the instance that is checked is the one that gets called.
        EffectStatusListener listener = effectStatusListener;
        if (listener != null) {
            listener.onEffectStatusesChanged(MiddlewareJni.getEffectStatus(engineHandle));
        }
    }

    @Override
    public void bindInput(DetectResult inputBuffer, int width, int height) {
    }

    /**
     * Empty: this pass owns no GL objects of its own and draws only through the engine.
     */
    @Override
    public void init() {
    }

    @Override
    public void onTextureChanged(int texture) {
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // Both values stay 0 until this runs, so it must be called before draw to get a non-empty
        // viewport.
        outputWidth = width;
        outputHeight = height;
    }

    @Override
    public void onSceneUpdated(String scene) {
        effectEngine.setClientState(scene);
    }

    @Override
    public void resume() {
        effectEngine.resume();
    }

    @Override
    public void pause() {
        effectEngine.pause();
    }

    @Override
    public void releaseNoGLESRes() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void draw(int frame, int texture, FloatBuffer vertices, FloatBuffer textures) {
        // Renders into the framebuffer the core hands in, not into whatever was bound before.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frame);
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        // Engine time is uptime in seconds; for example, 12345 ms becomes 12.345.
        effectEngine.drawFrame(texture, SystemClock.uptimeMillis() / 1000.0, outputWidth, outputHeight, 0);
    }
}
