package com.sollanor.fuport.effect.gameeffect.base;

/**
 * Adds no members to EffectView.
 */
public interface ViewEffect extends EffectView {
}
