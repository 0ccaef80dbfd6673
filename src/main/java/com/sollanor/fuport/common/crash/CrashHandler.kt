package com.sollanor.fuport.common.crash

object CrashHandler {

    // Runs the block first, then hands the crash on to the previously installed default handler.
    @JvmStatic
    fun install(block: (Thread, Throwable) -> Unit) {
        // Locking on Thread's class makes concurrent installs chain one after another rather than
        // overwrite each other.
        synchronized(Thread::class.java) {
            val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler(object : Thread.UncaughtExceptionHandler {
                override fun uncaughtException(thread: Thread, error: Throwable) {
                    // If the block throws, the earlier handler is never reached.
                    block(thread, error)
                    defaultHandler.uncaughtException(thread, error)
                }
            })
        }
    }
}
