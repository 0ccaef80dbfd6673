/*
 * Basic start and stop lifecycle contract, extended by the effect and controller types.
 */
package com.sollanor.fuport.effect.gameeffect.base;

public interface StartStoppable {
    void onStart();

    void onStop();
}
