/*
 * Speed choices, each holding the multiplier the recorder applies to gaps between frames.
 */
package com.sollanor.fuport.followingshot.recorder

enum class ImitationRate(val speed: Float) {
    SLOW(0.5f),
    NORMAL(1.0f),
    FAST(2.0f)
}
