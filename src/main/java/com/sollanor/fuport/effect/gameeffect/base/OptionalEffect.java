/*
 * Marker subtype of MarkerEffect, held by StickerEffect as its optional extra effect.
 */
package com.sollanor.fuport.effect.gameeffect.base;

public interface OptionalEffect extends MarkerEffect {
}
