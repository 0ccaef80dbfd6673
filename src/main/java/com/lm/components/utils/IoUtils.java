/*
 * safeClose lets finally blocks close streams that may never have been opened, with no further try
 * block.
 */
package com.lm.components.utils;

import java.io.Closeable;
import java.io.IOException;

/** Closing streams in finally blocks. */
public final class IoUtils {

    private IoUtils() {
    }

    /** Closes c if it is not null; an error while closing is dropped. */
    public static void safeClose(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
                // nothing left to do with a stream that fails to close
            }
        }
    }
}
