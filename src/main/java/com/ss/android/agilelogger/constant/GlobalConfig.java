/*
 * Holds size limits in bytes for buffers, log shards, the log directory and compressed shards; the
 * last three are non-final, so any code can reassign them at runtime.
 */
package com.ss.android.agilelogger.constant;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class GlobalConfig {
    public static final int ORIGIN_BUFFER_SIZE = 4 * 1024;
    public static final int DEFAULT_BUFFER_SIZE = 20 * 1024;
    public static int DEFAULT_SHARDING_SIZE = 2 * 1024 * 1024; // 2M
    public static int MAX_DIR_SIZE = 20 * 1024 * 1024; // 20M
    public static int DEFAULT_COMPRESS_SHARDING_SIZE = 150 * 1024;

}
