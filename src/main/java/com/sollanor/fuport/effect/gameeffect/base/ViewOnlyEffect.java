/*
 * Marker view-provider type that CompositeEffect uses as its child view.
 */
package com.sollanor.fuport.effect.gameeffect.base;

public interface ViewOnlyEffect extends ViewProvider {
}
