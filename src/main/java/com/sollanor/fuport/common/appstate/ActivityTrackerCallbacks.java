/*
 * Forwards the platform's activity lifecycle callbacks to an ActivityTracker and its listeners. It
 * keeps no state of its own beyond the tracker. On start and stop it updates the tracker's count
 * first, then passes the activity to each listener. So on the first start a listener gets
 * onForeground before onActivityStarted, and on the last stop it gets onBackground before
 * onActivityStopped. The other callbacks leave the count alone, so only start and stop decide
 * whether the app is in front.
 */
package com.sollanor.fuport.common.appstate;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Hands each activity's lifecycle on to an {@link ActivityTracker}: start and stop drive its
 * foreground state, and every callback reaches its listeners.
 */
public final class ActivityTrackerCallbacks implements Application.ActivityLifecycleCallbacks {
    private final ActivityTracker tracker;

    public ActivityTrackerCallbacks(ActivityTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Counting first means a listener's onActivityStarted already sees isForeground() as true
        // for this activity.
        tracker.onActivityStarted();
        // The copy-on-write list is walked from a snapshot, so a listener added during this loop
        // does not get this event.
        for (ActivityTracker.ForegroundListener l : tracker.mListeners) {
            l.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // On the last stop, isForeground() is already false by the time listeners get
        // onActivityStopped.
        tracker.onActivityStopped();
        for (ActivityTracker.ForegroundListener l : tracker.mListeners) {
            l.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Create, resume, pause, save and destroy only reach the listeners; they never change the
        // started count.
        for (ActivityTracker.ForegroundListener l : tracker.mListeners) {
            l.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (ActivityTracker.ForegroundListener l : tracker.mListeners) {
            l.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (ActivityTracker.ForegroundListener l : tracker.mListeners) {
            l.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (ActivityTracker.ForegroundListener l : tracker.mListeners) {
            l.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (ActivityTracker.ForegroundListener l : tracker.mListeners) {
            l.onActivityDestroyed(activity);
        }
    }
}
