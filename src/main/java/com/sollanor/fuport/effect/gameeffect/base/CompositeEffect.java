/*
 * Bundles an optional child view effect and a timer behind one effect. Lifecycle and view requests
 * go to the child, and every timer call goes to the held TimerControl. Each lifecycle call runs
 * the base no-op hook first and then the child. With no child set, lifecycle calls stop after the
 * base hook and getView returns null.
 */
package com.sollanor.fuport.effect.gameeffect.base;

import android.view.View;

public final class CompositeEffect extends DefaultEffect implements CompositeTimedEffect {
    private TimerControl timer = null;
    private ViewOnlyEffect view;

    // view

    @Override
    public final void onStart() {
        super.onStart();
        if (view == null) {
            return;
        }
        view.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (view == null) {
            return;
        }
        view.onStop();
    }

    @Override
    public final View getView() {
        if (view == null) {
            return null;
        }
        return view.getView();
    }

    // timer

    @Override
    public final void setTimer(TimerControl timer) {
        this.timer = timer;
    }

    @Override
    public final TimerControl getTimer() {
        return this.timer;
    }

    @Override
    public final void startTimer() {
        // The timer methods assume setTimer has supplied a non-null timer; before that, each of
        // them throws NullPointerException.
        timer.startTimer();
    }

    @Override
    public final void stopTimer() {
        timer.stopTimer();
    }

    @Override
    public final void pauseTimer() {
        timer.pauseTimer();
    }

    @Override
    public final boolean isRunning() {
        return timer.isRunning();
    }

    @Override
    public final int getTimerState() {
        return timer.getTimerState();
    }

    @Override
    public final void resetTimerState() {
        timer.resetTimerState();
    }
}
