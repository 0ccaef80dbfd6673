/*
 * Callback the recorder runs on the UI thread when releasing its muxer leads to no stop event.
 */
package com.sollanor.fuport.followingshot.recorder

interface RecordListener {
    fun onFinished()
}
