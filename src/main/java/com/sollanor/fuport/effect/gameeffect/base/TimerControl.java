/*
 * Timer contract for bindable effects: start, stop, pause, query running state and timer state,
 * and reset the state.
 */
package com.sollanor.fuport.effect.gameeffect.base;

public interface TimerControl extends EffectBindable {
    void startTimer();

    void stopTimer();

    void pauseTimer();

    boolean isRunning();

    int getTimerState();

    void resetTimerState();
}
