/*
 * Turns the Application's activity callbacks into app-wide state. A count of started activities
 * drives foregroundSubject, the resumed activity is held weakly, and created activities stay
 * listed weakly until they are destroyed. Nothing changes until lifecycleCallbacks is registered.
 */
package com.lemon.ltcommon.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import io.reactivex.subjects.BehaviorSubject
import java.lang.ref.WeakReference

/**
 * Follows the app's activities once LifecycleAppConfig registers [lifecycleCallbacks]: whether
 * the app is in the foreground (started activities), the resumed activity and the live ones.
 */
object AppLifecycle {

    /** true while at least one activity is started; the latest value goes to new subscribers. */
    val foregroundSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    @Volatile
    var resumedActivity: WeakReference<Activity> = WeakReference<Activity>(null)
        private set

    private val liveActivities = mutableListOf<WeakReference<Activity>>()
    private var startedCount = 0

    fun hasActivityOfClass(className: String): Boolean = synchronized(liveActivities) {
        liveActivities.any { it.get()?.javaClass?.name == className }
    }

    val lifecycleCallbacks: Application.ActivityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            synchronized(liveActivities) { liveActivities.add(WeakReference(activity)) }
        }

        override fun onActivityStarted(activity: Activity) {
            // Only the step from 0 to 1 emits true. A new activity starts before the old one
            // stops, so the count stays above 0 while moving between activities.
            if (startedCount++ == 0) {
                foregroundSubject.onNext(true)
            }
        }

        override fun onActivityResumed(activity: Activity) {
            resumedActivity = WeakReference(activity)
        }

        override fun onActivityPaused(activity: Activity) {
            // Cleared only when the paused activity is the one held, so a newer resume by another
            // activity is kept.
            if (resumedActivity.get() === activity) {
                resumedActivity = WeakReference<Activity>(null)
            }
        }

        override fun onActivityStopped(activity: Activity) {
            // The check keeps an unmatched stop from taking the count below 0; only the step down
            // to 0 emits false.
            if (startedCount > 0 && --startedCount == 0) {
                foregroundSubject.onNext(false)
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
            synchronized(liveActivities) {
                // Also prunes entries whose activity was already collected, so dead references do
                // not pile up.
                liveActivities.removeAll { it.get() == null || it.get() === activity }
            }
        }
    }
}
