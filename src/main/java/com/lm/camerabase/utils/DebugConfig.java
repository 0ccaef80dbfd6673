/*
 * The explicit false is the same as the language default for a boolean static.
 */
package com.lm.camerabase.utils;

/**
 * Debug switches; glDebug makes GlUtils check for GL errors after its calls.
 */
public final class DebugConfig {
    public static boolean glDebug = false;

    private DebugConfig() {
    }
}
