/*
 * One static flag, false by default, read and written directly; the private constructor blocks
 * instances.
 */
package com.lm.camerabase.config;

/**
 * GL settings read by the renderers: forceGles2 keeps them on the OpenGL ES 2.0 paths even where
 * the device supports ES 3.0.
 */
public final class GlConfig {
    public static boolean forceGles2 = false;

    private GlConfig() {
    }
}
