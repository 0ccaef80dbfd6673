/*
 * Reads the package's signatures through PackageManager with GET_SIGNATURES and hashes the first
 * one with MD5, returning hex through DirUtils.bytesToHex.
 */
package com.lm.components.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

/** Identity of the installed app's signing certificate. */
public final class SignUtils {

    private SignUtils() {
    }

    /** MD5 (hex) of the app's first signing certificate, or "" when it can't be read. */
    @SuppressWarnings("deprecation")
    public static String getSignatureHash(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            // No signatures gives "" instead of a hash of nothing.
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            return DirUtils.bytesToHex(java.security.MessageDigest.getInstance("MD5")
                    .digest(signatures[0].toByteArray()));
        } catch (Exception e) {
            // Any failure, including a null context or an unknown package, also ends in "", so
            // callers cannot tell the cases apart.
            return "";
        }
    }
}
