/*
 * Marker view-provider type that ViewWrapperEffectBase accepts as its held view.
 */
package com.sollanor.fuport.effect.gameeffect.base;

public interface ViewHolderEffect extends ViewProvider {
}
