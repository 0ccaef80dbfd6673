/*
 * View holder whose held view can be swapped through setView.
 */
package com.sollanor.fuport.effect.gameeffect.base;

public interface ViewWrapperEffectBase extends ViewHolderEffect {
    void setView(ViewHolderEffect view);
}
