/*
 * Receives GL surface, recording and destroy callbacks from the camera core and forwards them to
 * the effect engine and translator held in its fields. Callers fill the volatile fields from any
 * thread. Each callback reads a field once into a local, so a concurrent clear between the null
 * check and the call cannot cause a null dereference.
 */
package com.lemon.faceu.plugin.camera.core;

import com.lemon.faceu.plugin.camera.middleware.EffectTranslator;
import com.lemon.pieffect.EffectEngineWrapper;
import com.lm.fucamera.display.SurfaceEventListener;

/**
 * The camera page's side of the camera core's GL events: the effect engine loads its GL resources
 * when the preview surface is created and unloads them when the core is destroyed, knows when a
 * video is being recorded, and the page's deferred audio resume runs once the surface is back.
 */
public final class EffectBottomBar implements SurfaceEventListener {
    public volatile EffectEngineWrapper effectEngine;
    public volatile EffectTranslator effectTranslator;
    public volatile long engineHandle;
    public volatile Runnable audioResumeTask;

    @Override
    public void onGlSurfaceCreated() {
        EffectEngineWrapper engine = effectEngine;
        if (engine != null) {
            engine.load();
        }
        // The task is taken and cleared before it runs, so a queued resume runs at most once even
        // if the surface is created again.
        Runnable task = audioResumeTask;
        audioResumeTask = null;
        if (task != null) {
            task.run();
        }
    }

    @Override
    public void onRecordStart() {
        EffectEngineWrapper engine = effectEngine;
        if (engine != null) {
            engine.setDuringRecording(true);
        }
    }

    @Override
    public void onRecordStop() {
        EffectEngineWrapper engine = effectEngine;
        if (engine != null) {
            engine.setDuringRecording(false);
        }
    }

    @Override
    public void onDestroy() {
        // The translator is destroyed before the engine unloads.
        EffectTranslator translator = effectTranslator;
        if (translator != null) {
            translator.destroy();
        }
        EffectEngineWrapper engine = effectEngine;
        if (engine != null) {
            engine.unload();
        }
    }
}
