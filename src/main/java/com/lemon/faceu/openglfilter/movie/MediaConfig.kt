/*
 * Holds two mutable buffer sizes, 1 MiB and 10 MiB, plus two source-only annotation markers.
 */
package com.lemon.faceu.openglfilter.movie

object MediaConfig {

    @JvmField
    var smallBufferSize = 1024 * 1024
    @JvmField
    var largeBufferSize = 10 * 1024 * 1024

    @Retention(AnnotationRetention.SOURCE)
    annotation class AudioChannel

    @Retention(AnnotationRetention.SOURCE)
    annotation class AudioSample
}
