package com.lemon.media.base.extension

// Rounds down to a multiple of base; base must be a power of two.
fun Int.align(base: Int): Int {
    // Clears the low bits; e.g. 37.align(16) gives 32.
    return this and (base - 1).inv()
}
