// Stand-in for Fabric's CommonUtils (io.fabric.sdk.android:fabric, not served): stream helpers,
// logging switched by Fabric's debuggable flag, the app's string values, and SHA-1 ids.
package io.fabric.sdk.android.services.common;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Fabric;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Arrays;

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
        return Fabric.isDebuggable();
    }

    public static void logControlled(Context context, String message) {
        if (isLoggingEnabled(context)) {
            Fabric.getLogger().log(Log.DEBUG, "Fabric", message);
        }
    }

    /** The app's string resource of that name, or null. */
    public static String getStringsFileValue(Context context, String key) {
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    public static String resolveBuildId(Context context) {
        // Fabric's CommonUtils also falls back to an older build-id string name; this one does
        // not.
        return getStringsFileValue(context, "io.fabric.android.build_id");
    }

    /** SHA-1 of the given ids, sorted, nulls left out; null when there is none. */
    public static String createInstanceIdFrom(String... sliceIds) {
        String[] ids = Arrays.stream(sliceIds).filter(id -> id != null).sorted().toArray(String[]::new);
        return ids.length == 0 ? null : sha1(String.join("", ids).getBytes());
    }

    /** SHA-1 of the app icon's file, or null when it cannot be read. */
    public static String getAppIconHash(Context context) {
        try (InputStream in = context.getResources().openRawResource(context.getApplicationInfo().icon)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copyStream(in, out, new byte[8192]);
            return sha1(out.toByteArray());
        } catch (Exception e) {
            return null;
        }
    }

    private static String sha1(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
