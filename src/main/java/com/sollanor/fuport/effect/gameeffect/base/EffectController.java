/*
 * Contract for a controller that exposes its main and view effects and decides whether it consumes
 * a key.
 */
package com.sollanor.fuport.effect.gameeffect.base;

public interface EffectController extends StartStoppable {
    CompositeTimedEffect getMainEffect();

    ViewEffect getViewEffect();

    boolean handleKey(int key);
}
