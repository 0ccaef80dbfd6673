// Stand-in for Fabric's CommonUtils (io.fabric.sdk.android:fabric, not served): stream helpers and
// logging switched by Fabric's debuggable flag.
package io.fabric.sdk.android.services.common;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.c;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class CommonUtils {
    private CommonUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void copyStream(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    public static boolean isLoggingEnabled(Context context) {
        return c.isDebuggable();
    }

    public static void logControlled(Context context, String message) {
        if (isLoggingEnabled(context)) {
            c.amy().d(Log.DEBUG, "Fabric", message);
        }
    }
}
