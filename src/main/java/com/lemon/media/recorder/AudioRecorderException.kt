/*
 * Exception that only wraps a cause, handing it to Exception's constructor.
 */
package com.lemon.media.recorder

class AudioRecorderException(cause: Throwable) : Exception(cause)
