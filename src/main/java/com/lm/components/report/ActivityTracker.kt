/*
 * Tracks whether the app is in the foreground and passes Android activity lifecycle callbacks on
 * to registered listeners. LifecycleDispatcher is the object handed to
 * Application.registerActivityLifecycleCallbacks. It forwards each callback to every
 * ActivityListener in mListeners. It also keeps startedCount, the number of started but not yet
 * stopped activities, in this singleton. When that count moves from zero to one, listeners get
 * onForeground. When a stop leaves it at zero or below, they get onBackground.
 */
package com.lm.components.report

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

object ActivityTracker {
    internal var TAG = "ActivityLifeCycleManager"
    /**
     * Copy-on-write, so a listener added from inside a callback does not disturb a loop that is
     * already running.
     */
    internal val mListeners: MutableList<ActivityListener> = CopyOnWriteArrayList()

    internal var startedCount = 0

    /**
     * Every callback has an empty default, so subclasses override only the ones they need.
     */
    abstract class ActivityListener : Application.ActivityLifecycleCallbacks {
        open fun onForeground() {}

        open fun onBackground() {}

        override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {}
        override fun onActivityDestroyed(activity: Activity?) {}
        override fun onActivityPaused(activity: Activity?) {}
        override fun onActivityResumed(activity: Activity?) {}
        override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {}
        override fun onActivityStarted(activity: Activity?) {}
        override fun onActivityStopped(activity: Activity?) {}
    }

    internal class LifecycleDispatcher : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
            for (l in mListeners) {
                l.onActivityCreated(activity, savedInstanceState)
            }
        }

        override fun onActivityStarted(activity: Activity?) {
            // onForeground fires before the per-activity start callback. Starting A and then B
            // gives counts 1 and 2, so only A's start raises onForeground.
            startedCount++
            if (startedCount == 1) {
                ReportFacade.logger?.log(TAG, "go foreground")
                for (l in mListeners) {
                    l.onForeground()
                }
            }
            for (l in mListeners) {
                l.onActivityStarted(activity)
            }
        }

        override fun onActivityResumed(activity: Activity?) {
            for (l in mListeners) {
                // A null activity is dropped here, while the other callbacks pass it through
                // unchanged.
                activity?.let { l.onActivityResumed(it) }
            }
        }

        override fun onActivityPaused(activity: Activity?) {
            for (l in mListeners) {
                l.onActivityPaused(activity)
            }
        }

        override fun onActivityStopped(activity: Activity?) {
            // Stopping B and then A gives counts 1 and 0, so only the last stop raises
            // onBackground.
            startedCount--
            if (startedCount <= 0) {
                ReportFacade.logger?.log(TAG, "go background")
                for (l in mListeners) {
                    l.onBackground()
                }
            }
            for (l in mListeners) {
                l.onActivityStopped(activity)
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
            for (l in mListeners) {
                l.onActivitySaveInstanceState(activity, outState)
            }
        }

        override fun onActivityDestroyed(activity: Activity?) {
            for (l in mListeners) {
                l.onActivityDestroyed(activity)
            }
        }
    }
}
