/*
 * Contract only; implementers decide what prepare does, when isReady turns true and how
 * triggerEvent uses its delay.
 */
package com.sollanor.fuport.effect.gameeffect.base;

import android.view.ViewGroup;

/**
 * Adds preparation, readiness, attachment to a parent and event triggering to a view provider.
 */
public interface EffectView extends ViewProvider {
    void prepare();

    boolean isReady();

    void attachView(ViewGroup viewGroup);

    void triggerEvent(String event, long delay);
}
