/*
 * Three global flags, all false at start, each keeping its last written value until it is written
 * again.
 */
package com.lm.share

/**
 * What the video page last handed to a share or a publish: a video, a long video, an imitation.
 */
object ShareConfig {
    @JvmField
    var isVideo = false
    @JvmField
    var isLongVideo = false
    @JvmField
    var isImitation = false
}
