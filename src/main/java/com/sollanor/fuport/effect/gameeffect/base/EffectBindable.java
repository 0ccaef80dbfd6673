/*
 * Lifecycle contract plus a hook for receiving the controller the effect is attached to.
 */
package com.sollanor.fuport.effect.gameeffect.base;

public interface EffectBindable extends StartStoppable {
    void bindController(EffectController controller);
}
