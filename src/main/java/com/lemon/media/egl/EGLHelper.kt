/*
 * Static GL helpers: an error check that turns glGetError into an exception, and a texture bind
 * that sets filtering and wrapping.
 */
package com.lemon.media.egl

import android.opengl.GLES20

object EGLHelper {
    /** Throws with op in the message when GL reports an error. */
    @JvmStatic
    fun checkGlError(op: String) {
        val error = GLES20.glGetError()
        if (error != GLES20.GL_NO_ERROR) {
            // Only one queued error is read; GL_INVALID_OPERATION appears as 0x502 after op.
            throw RuntimeException("$op: glError 0x${Integer.toHexString(error)}")
        }
    }

    /** Binds texture to target with linear filtering and edge clamping. */
    @JvmStatic
    fun bindTexture(target: Int, texture: Int) {
        GLES20.glBindTexture(target, texture)
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        // Clamping lets GLES2 sample non-power-of-two textures, which it allows only with
        // CLAMP_TO_EDGE.
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
    }
}
