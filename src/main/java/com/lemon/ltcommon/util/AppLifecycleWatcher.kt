/*
 * Subscribes once to AppLifecycle.foregroundSubject and counts its changes to true.
 */
package com.lemon.ltcommon.util

import io.reactivex.disposables.Disposable

/**
 * Calls [onStateChanged] each time the app comes to the foreground after [start], with the number
 * of times it has done so: 1 for the first (launch), more when it returns from the background.
 */
abstract class AppLifecycleWatcher {
    private var foregroundCount = 0
    private var disposable: Disposable? = null

    @Synchronized
    fun start() {
        if (disposable == null) {
            // The null check makes repeated start calls harmless. distinctUntilChanged and filter
            // drop the initial false, and if the app is already in the foreground, the callback
            // comes at once with 1.
            disposable = AppLifecycle.foregroundSubject.distinctUntilChanged()
                .filter { it }
                .subscribe { onStateChanged(++foregroundCount) }
        }
    }

    abstract fun onStateChanged(state: Int)
}
