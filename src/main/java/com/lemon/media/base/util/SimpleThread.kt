/*
 * Runs bodyBlock on a named thread, catches any Exception it throws, and passes it, or null, to
 * finishedCallback on the same thread.
 */
package com.lemon.media.base.util

class SimpleThread(
    private val threadName: String,
    private val bodyBlock: () -> Unit,
    private val finishedCallback: ((Exception?) -> Unit)? = null
) :
    Thread(Runnable {
        var e: Exception? = null
        try {
            bodyBlock()
        } catch (ex: Exception) {
            e = ex;
        }
        finishedCallback?.invoke(e)
    }, threadName)
