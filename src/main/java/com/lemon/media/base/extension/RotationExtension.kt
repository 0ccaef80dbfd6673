/*
 * Snaps degrees to the nearest right angle; 45 gives 0, and out-of-range values give 270.
 */
package com.lemon.media.base.extension

fun Int.normalOrientation() = if (this in 0..45 || this in 315..360) {
    0
} else if (this in 45..135) {
    90
} else if (this in 135..225) {
    180
} else {
    270
}
