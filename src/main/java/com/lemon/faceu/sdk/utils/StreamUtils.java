/*
 * Holds only the InputOptions class, which has no fields.
 */
package com.lemon.faceu.sdk.utils;

/**
 * Stream helpers of the storage layer.
 */
public final class StreamUtils {

    private StreamUtils() {
    }

    /** Options a storage may take when it opens a stream for reading. */
    public static final class InputOptions {
    }
}
