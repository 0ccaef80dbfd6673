/*
 * Tracks the lifecycle: started turns true on onStart and false on onStop.
 */
package com.sollanor.fuport.effect.gameeffect.base;

public class ActivityState implements StartStoppable {
    private boolean started = false;

    @Override
    public void onStart() {
        started = true;
    }

    @Override
    public void onStop() {
        started = false;
    }
}
