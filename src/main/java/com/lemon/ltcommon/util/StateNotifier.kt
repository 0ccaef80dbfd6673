/*
 * Singleton over AppLifecycle.foregroundSubject: each subscriber first gets the current state,
 * then every change, delivered on the scheduler it passes in.
 */
package com.lemon.ltcommon.util

import io.reactivex.Observable
import io.reactivex.Scheduler

/** Tells whether the app is in the foreground (from [AppLifecycle]), on the scheduler asked for. */
class StateNotifier private constructor() {
    fun observe(scheduler: Scheduler): Observable<Boolean> =
        AppLifecycle.foregroundSubject.observeOn(scheduler)

    companion object {
        @JvmStatic
        val instance = StateNotifier()
    }
}
