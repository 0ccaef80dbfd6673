/*
 * Starts and stops recording and feeds texture frames, optionally returning a semaphore.
 */
package com.lemon.media.recorder

import java.util.concurrent.Semaphore

interface IVideoRecorder {

    fun startRecord()

    fun stopRecord()

    fun onFrameAvailable(textureId: Int, timestampNs:Long, needFlip: Boolean): Semaphore?
}
