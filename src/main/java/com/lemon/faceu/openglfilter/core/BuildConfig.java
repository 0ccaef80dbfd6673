package com.lemon.faceu.openglfilter.core;

/**
 * Build constants of the filter library.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
