/*
 * Keeps one counter of activities that have started and not yet stopped, and drives foreground
 * changes from it. The shared tracker is reached through Holder.INSTANCE. ActivityTrackerCallbacks
 * calls the package-private onActivityStarted and onActivityStopped. Listeners are told only when
 * the counter goes from 0 to 1 (onForeground) or from 1 to 0 (onBackground). A listener added
 * while the app is already in front gets no onForeground for that period.
 */
package com.sollanor.fuport.common.appstate;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Knows whether the app is in the foreground from the activities started and not yet stopped, and
 * tells the listeners when that changes. {@link ActivityTrackerCallbacks} feeds it.
 */
public final class ActivityTracker {

    /**
     * The JVM builds INSTANCE only when Holder is first touched, and class initialization makes
     * that creation happen once, even with several threads.
     */
    public static final class Holder {
        public static final ActivityTracker INSTANCE = new ActivityTracker();
    }

    /**
     * Hears the app go to the foreground and back (onAppVisible/onAppInvisible are the same events)
     * and every activity's lifecycle; each callback does nothing unless overridden.
     */
    public abstract static class ForegroundListener implements Application.ActivityLifecycleCallbacks {
        /**
         * onForeground just calls onAppVisible, so a subclass can override either one; an override
         * of onForeground that skips super stops onAppVisible.
         */
        public void onForeground() {
            onAppVisible();
        }

        /**
         * onBackground just calls onAppInvisible, so an override that skips super stops
         * onAppInvisible.
         */
        public void onBackground() {
            onAppInvisible();
        }

        public void onAppVisible() {
        }

        public void onAppInvisible() {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /** Copy-on-write, so a listener may remove itself while the others are told. */
    public final List<ForegroundListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Because of the zero check in onActivityStopped, this counter never goes below zero.
     */
    private int startedCount;

    /**
     * A null listener is ignored. A listener that equals one already in the list is not added
     * twice, so it is never told an event twice.
     */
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
        // Only the first start tells listeners: a second activity starting while one is counted
        // takes the count from 1 to 2 and tells nobody.
        if (startedCount == 1) {
            for (ForegroundListener l : mListeners) {
                l.onForeground();
            }
        }
    }

    void onActivityStopped() {
        // A stop that arrives while nothing is counted is dropped, so the count stays at 0 and
        // onBackground is not sent again.
        if (startedCount == 0) {
            return;
        }
        startedCount--;
        // Example: A starts (1), B starts (2), A stops (1) and nothing is sent; then B stops (0)
        // and every listener gets onBackground.
        if (startedCount == 0) {
            for (ForegroundListener l : mListeners) {
                l.onBackground();
            }
        }
    }
}
