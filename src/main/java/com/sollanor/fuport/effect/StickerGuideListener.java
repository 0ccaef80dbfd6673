/*
 * Callback for the guide's full-screen entry click, given the click source.
 */
package com.sollanor.fuport.effect;

public interface StickerGuideListener {

    void onEntryClick(String source);

}
