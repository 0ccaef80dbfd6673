// Stand-in for the memory monitor library's generated BuildConfig (a release build).
package com.bytedance.memory.util;

public final class BuildConfig {
    public static final boolean DEBUG = false;

    private BuildConfig() {
    }
}
