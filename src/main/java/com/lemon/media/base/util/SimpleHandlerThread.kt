/*
 * Runs a Looper on its own thread and exposes a Handler for posting lambdas that run with the
 * thread as receiver. start must be called before any post. Until then, and after the loop ends,
 * handler is null, and the post methods return false or null. When the loop exits, the error
 * callback runs only if an exception ended it, and then the quit callback runs; both run on this
 * thread, and any exceptions they throw are swallowed. postInterval repeats a block, safeQuit
 * stops the loop, and threadLocal holds per-thread named objects.
 */
package com.lemon.media.base.util

import android.os.Handler
import android.os.HandlerThread

open class SimpleHandlerThread(private val threadName: String) : HandlerThread(threadName) {

    @Volatile
    var handler: Handler? = null
        private set
    private var errorBlock: ((SimpleHandlerThread, Exception) -> Unit)? = null
    private var quitBlock: ((SimpleHandlerThread, Exception?) -> Unit)? = null

    fun doOnErrorOccur(errorBlock: (SimpleHandlerThread, Exception) -> Unit) {
        this.errorBlock = errorBlock
    }

    fun doOnQuit(quitBlock: (SimpleHandlerThread, Exception?) -> Unit) {
        this.quitBlock = quitBlock
    }

    @JvmField
    val threadLocal = object : ThreadLocal<HashMap<String, Any?>>() {
        override fun initialValue() = hashMapOf<String, Any?>()
    }

    override fun run() {
        var e: Exception? = null
        try {
            super.run()
        } catch (ex: Exception) {
            e = ex;
        }
        if (e != null) {
            try {
                errorBlock?.invoke(this, e)
            } catch (ex: Exception) {
                // failures of the error callback are ignored
            };
        }
        try {
            quitBlock?.invoke(this, e)
        } catch (ex: Exception) {
            // failures of the quit callback are ignored
        }
        // Clearing handler makes later post calls return false and safeQuit return false.
        handler = null
    }

    override fun start() {
        if (handler != null) {
            throw IllegalThreadStateException("handle != null!!")
        }
        super.start()
        // looper blocks until the new thread has prepared its Looper, so the Handler is bound to
        // this thread's loop.
        this.handler = Handler(looper)
    }

    fun post(block: SimpleHandlerThread.() -> Unit): Boolean {
        return handler?.post {
            block();
        } ?: false
    }

    fun postDelayed(delayMillis: Long, block: SimpleHandlerThread.() -> Unit): Boolean {
        return handler?.postDelayed({ block() }, delayMillis) ?: false
    }

    fun postAtFrontOfQueue(block: SimpleHandlerThread.() -> Unit): Boolean {
        return handler?.postAtFrontOfQueue { block() } ?: false
    }

    /**
     * Runs block after delay, then every interval ms while it returns true. The returned function
     * stops the cycle when given false; given true, it drops the pending run and posts one
     * immediately, restarting the cycle. Returns null if the thread is not started.
     */
    fun postInterval(
        delay: Long,
        interval: Long,
        block: SimpleHandlerThread.() -> Boolean,
    ): ((Boolean) -> Unit)? {
        val h = handler ?: return null;
        var canceled = false
        lateinit var runnable: Runnable
        fun intervalFunction() {
            if (canceled) return
            if (block() && !canceled) {
                h.postDelayed(runnable, interval)
            }
        }
        runnable = Runnable { intervalFunction() }
        h.postDelayed(runnable, delay)
        return { schedule ->
            canceled = !schedule
            h.removeCallbacks(runnable)
            if (schedule) {
                h.post(runnable)
            }
        }
    }

    @JvmOverloads
    fun safeQuit(millis: Long = 0, clearAllQueueMsg: Boolean = true): Boolean {
        val handler = handler;
        if (handler == null) {
            return false;
        }
        if (clearAllQueueMsg) {
            handler.removeCallbacksAndMessages(null)
        }
        // Quitting through a posted message lets any messages still queued run first. Negative
        // millis returns without waiting, and 0 waits until the thread ends. The join is skipped
        // on this thread itself, since a thread cannot wait for itself to finish.
        handler.post { looper.quit() }
        if (millis < 0) {
            return true;
        }
        if (Thread.currentThread().id != id) {
            join(millis)
        }
        return true;
    }

    private fun <T> setThreadObject(name: String, obj: T) {
        threadLocal.get()[name] = obj
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> getThreadObject(name: String): T? {
        return threadLocal.get()[name] as T?
    }


    private inline fun <reified T> setThreadObject(obj: T) {
        setThreadObject(T::class.java.name, obj)
    }

    @Suppress("UNCHECKED_CAST")
    private inline fun <reified T> getThreadObject(): T? {
        return getThreadObject(T::class.java.name) as T?
    }

    fun clearLocalObjects() {
        threadLocal.get().clear()
    }

}
