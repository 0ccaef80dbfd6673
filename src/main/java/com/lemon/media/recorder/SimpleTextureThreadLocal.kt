/*
 * Supplies each thread its own SimpleTexture, created on first get with id -1.
 */
package com.lemon.media.recorder

import com.lemon.media.egl.draw.glrenderer.SimpleTexture

class SimpleTextureThreadLocal : ThreadLocal<SimpleTexture>() {
    override fun initialValue(): SimpleTexture {
        return SimpleTexture(-1, 0, 0, false)
    }
}
