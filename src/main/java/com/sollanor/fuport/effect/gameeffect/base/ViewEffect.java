package com.sollanor.fuport.effect.gameeffect.base;

/**
 * Adds no members to EffectView2.
 */
public interface ViewEffect extends EffectView2 {
}
