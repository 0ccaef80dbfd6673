package com.sollanor.fuport.effect.gameeffect.base;

/**
 * Adds no members; it joins the shared view base with the EffectView contract.
 */
public abstract class AbstractViewEffect extends AbstractViewBase implements EffectView {
}
