package com.sollanor.fuport.common.appstate;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Knows whether the app is in the foreground from the activities started and not yet stopped, and
 * tells the listeners when that changes. {@link ActivityTrackerCallbacks} feeds it.
 */
public final class ActivityTracker {

    public static final class Holder {
        public static final ActivityTracker INSTANCE = new ActivityTracker();
    }

    /** Hears the app go to the foreground and back; onAppVisible/onAppInvisible are the same events. */
    public abstract static class ForegroundListener {
        public void onForeground() {
            onAppVisible();
        }

        public void onBackground() {
            onAppInvisible();
        }

        public void onAppVisible() {
        }

        public void onAppInvisible() {
        }
    }

    /** Copy-on-write, so a listener may remove itself while the others are told. */
    public final List<ForegroundListener> mListeners = new CopyOnWriteArrayList<>();
    private int startedCount;

    public void addForegroundListener(ForegroundListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public boolean isForeground() {
        return startedCount > 0;
    }

    void onActivityStarted() {
        startedCount++;
        if (startedCount == 1) {
            for (ForegroundListener l : mListeners) {
                l.onForeground();
            }
        }
    }

    void onActivityStopped() {
        if (startedCount == 0) {
            return;
        }
        startedCount--;
        if (startedCount == 0) {
            for (ForegroundListener l : mListeners) {
                l.onBackground();
            }
        }
    }
}
