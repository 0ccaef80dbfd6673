/*
 * Reads an integer or long from a MediaFormat and returns a fallback value instead of propagating
 * any exception the lookup throws, such as one for a missing key.
 */
package com.sollanor.fuport.common.media;

import android.annotation.TargetApi;
import android.media.MediaFormat;
import android.os.Build;

public final class MediaFormatUtils {
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static int getIntOrDefault(MediaFormat mediaFormat, String key, int def) {
        try {
            return mediaFormat.getInteger(key);
        }
        catch (Exception e) {
            return def;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static long getLongOrDefault(MediaFormat mediaFormat, String key) {
        try {
            return mediaFormat.getLong(key);
        }
        catch (Exception e) {
            // This variant takes no default, so any failure gives -1, which NativeFrameLoader
            // stores as the duration.
            return -1;
        }
    }
}
