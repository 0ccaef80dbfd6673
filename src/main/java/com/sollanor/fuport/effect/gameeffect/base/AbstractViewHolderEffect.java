/*
 * Abstract base combining the no-op effect lifecycle with the view-holder contract, adding nothing
 * else.
 */
package com.sollanor.fuport.effect.gameeffect.base;

public abstract class AbstractViewHolderEffect extends AbstractViewBase implements ViewHolderEffect {
}
