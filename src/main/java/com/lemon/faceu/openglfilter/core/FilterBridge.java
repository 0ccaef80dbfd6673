/*
 * A single static field that stays null until the host assigns it.
 */
package com.lemon.faceu.openglfilter.core;

import com.lemon.faceu.sdk.storage.BitmapCache;

/**
 * Where the host hands the filter library its bitmap cache (set once at start-up by FilterInit);
 * filters load their remote and merged-resource images through it.
 */
public final class FilterBridge {
    public static BitmapCache bitmapCache;
}
