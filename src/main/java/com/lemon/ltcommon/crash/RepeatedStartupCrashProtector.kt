/*
 * Counts crashes that happen within 5 seconds of this object's creation, across launches. Once
 * three such crashes occur in a row, it clears the app's user data. protect must run at startup:
 * it first resets the persisted count if the previous run ended without a startup crash. It then
 * clears that run's flag and installs a crash handler that updates both persisted values.
 */
package com.lemon.ltcommon.crash

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.SystemClock
import com.sollanor.fuport.common.crash.CrashHandler
import com.sollanor.fuport.common.utlis.preferenceDelegate
import com.lemon.faceu.sdk.utils.Logger
import com.lemon.ltcommon.delegate.LazyDelegates

/**
 * @description 启动后5s内发生的crash记为启动crash，连续3次启动crash后清除app数据
 */
class RepeatedStartupCrashProtector private constructor() {

    internal val tag = "RepeatedStartupCrashProtector"

    private val crashCountStore = preferenceDelegate("repeated_crash_configs", "crash_count", 0, true)
    private val crashHappenedStore =
        preferenceDelegate("repeated_crash_configs", "startup_crash_happened_in_last_life_cycle", false, true)

    /**
     * The 5-second window starts when instance is first read, not at process start.
     */
    internal val startTime = SystemClock.elapsedRealtime()
    internal var startupCrashCount by crashCountStore
    internal var startupCrashHappenedInLastLifecycle by crashHappenedStore

    fun protect(context: Context) {

        val applicationContext = context.applicationContext

        // Must run before the flag is cleared below. Example: launches crashing at 1s, 2s and 3s
        // give counts 1, 2 and 3 and trigger clearing. A launch without a startup crash in between
        // makes the next protect reset the count to 0.
        clearStaleCrashInfo()
        startupCrashHappenedInLastLifecycle = false

        CrashHandler.install { _, _ ->
            val delta = SystemClock.elapsedRealtime() - startTime
            if (delta <= 5000) {
                ++startupCrashCount
                startupCrashHappenedInLastLifecycle = true
                Logger.w(tag, "startup crash happened: $startupCrashCount, crash time: ${System.currentTimeMillis()}")
                if (startupCrashCount >= 3) {
                    Logger.w(tag, "app data will be cleared")
                    val manager = applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                    // clearApplicationUserData exists from KitKat; any exception from it is
                    // swallowed so the crash handler continues.
                    if (null != manager && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        try {
                            manager.clearApplicationUserData()
                        } catch (ignored: Exception) {
                        }
                    }
                }
            } else {
                Logger.w(tag, "crash happened but not in startup duration, crash time: ${System.currentTimeMillis()}")
            }
        }
    }

    private fun clearStaleCrashInfo() {
        if (!startupCrashHappenedInLastLifecycle) {
            Logger.w(tag, "startup crash info will be cleared")
            startupCrashCount = 0
        }
    }

    companion object {
        /**
         * Created on first access through the synchronized lazy delegate.
         */
        val instance: RepeatedStartupCrashProtector by LazyDelegates.lazyValue {
            RepeatedStartupCrashProtector()
        }
    }
}
