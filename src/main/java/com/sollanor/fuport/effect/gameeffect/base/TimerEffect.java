package com.sollanor.fuport.effect.gameeffect.base;

/**
 * timerState is 0 after begin or reset, 1 after pause and 2 after stop. A negative startTime means
 * no timing is in progress.
 */
public class TimerEffect extends DefaultEffect implements TimerControl {
    private boolean mIsStart = false;
    private int timerState = 0;
    private long startTime = -1;

    // lifecycle

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    // timer

    /**
     * Marks the timer as running.\n
     * The returned value is kept and passed to stopTiming or pauseTiming;
     * a negative value means no timing is in progress.
     *
     * @return the start value of this timing task
     */
    public long beginTiming() {
        this.mIsStart = true;
        timerState = 0;

        return System.currentTimeMillis();

    }

    public void stopTiming(long startTime) {
        this.mIsStart = false;

        timerState = 2;

    }

    public void pauseTiming(long startTime) {
        this.mIsStart = false;
        timerState = 1;

    }

    @Override
    public final void startTimer() {
        // Starting while a timing is in progress is ignored.
        if (startTime >= 0) {
            return;
        }

        startTime = beginTiming();
    }

    @Override
    public final void stopTimer() {
        // Stop and pause are ignored when no timing is in progress, and afterwards startTime is
        // set back to -1.
        if (startTime < 0) {
            return;
        }

        stopTiming(startTime);
        startTime = -1;
    }

    @Override
    public final void pauseTimer() {
        if (startTime < 0) {
            return;
        }

        pauseTiming(startTime);
        startTime = -1;
    }

    @Override
    public final boolean isRunning() {
        return this.mIsStart;
    }

    @Override
    public final int getTimerState() {
        return this.timerState;
    }

    @Override
    public final void resetTimerState() {

        this.timerState = 0;
    }
}
