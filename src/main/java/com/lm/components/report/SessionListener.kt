/*
 * Receives AppLog session start, batch and terminate events, identified only by session id.
 */
package com.lm.components.report

interface SessionListener {
    fun onLogSessionStart(sessionId: Long)

    fun onSessionBatchEvent(sessionId: Long)

    fun onSessionTerminate(sessionId: Long)
}
