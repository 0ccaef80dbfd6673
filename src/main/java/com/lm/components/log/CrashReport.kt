/*
 * Replaces the default uncaught exception handler with this singleton, keeping the old handler. On
 * a crash it writes the stack trace through Logger, then flushes and uninits every sink. After
 * that it chains to the saved handler, or ends the process if there was none. init must run before
 * anything is caught.
 */
package com.lm.components.log

class CrashReport private constructor(): Thread.UncaughtExceptionHandler {

    companion object {
        private var instance: CrashReport? = null

        /**
         * Creates the single instance lazily on the first call.
         */
        fun getInstance(): CrashReport {
            if (instance == null) {
                instance = CrashReport()
            }
            return instance as CrashReport
        }
    }

    private var previousHandler: Thread.UncaughtExceptionHandler? = null

    fun init() {
        // 获得 Thread 中默认的 UncaughtExceptionHandler
        previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        // 将当前实例设为系统默认的异常处理器
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    /**
     * The crash is logged before the previous handler runs, because that handler may end the
     * process.
     */
    override fun uncaughtException(thread: Thread, ex: Throwable?) {
        logCrash(ex)

        if (previousHandler != null) {
            previousHandler?.uncaughtException(thread, ex)
            ex?.printStackTrace()
        } else {
            android.os.Process.killProcess(android.os.Process.myPid())
            System.exit(1)
        }
    }

    /**
     * Returns false on every path; exceptions thrown while logging are swallowed so that crash
     * handling still goes on.
     */
    private fun logCrash(e: Throwable?): Boolean {
        if (e == null) {
            return false
        }

        try {

            val tag = "CrashReport"
            // dump crash logs
            Logger.logStackTrace(tag, e)
            Logger.error(tag, "crashing, finish write log ")

            Logger.flush()
            // Sinks are uninitialised only after flush, so buffered lines reach them first.
            Logger.sinks.forEach { it.uninit() }

        } catch (ex: Exception) {
        }

        return false
    }

}
