/*
 * Contract for an effect that both supplies a view and controls a replaceable timer.
 */
package com.sollanor.fuport.effect.gameeffect.base;

public interface CompositeTimedEffect extends ViewOnlyEffect, TimerControl {
    TimerControl getTimer();

    void setTimer(TimerControl timeState);
}
