/*
 * Base effect that stores its bound controller and supplies empty lifecycle hooks for subclasses
 * to override; bindController cannot be overridden.
 */
package com.sollanor.fuport.effect.gameeffect.base;

public class DefaultEffect implements EffectBindable {
    private EffectController controller;

    @Override
    public final void bindController(EffectController controller) {
        this.controller = controller;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }
}
