/*
 * Small string helpers over TextUtils and URLEncoder. encode, urlEncode and formatParam all end in
 * the same UTF-8 form encoding.
 */
package com.lm.components.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Null-safe string helpers and URL encoding of request values.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static String toSafeString(String s) {
        return s == null ? "" : s;
    }

    public static boolean isEqual(String a, String b) {
        // TextUtils.equals counts two nulls as equal, but null and "" as different.
        return TextUtils.equals(a, b);
    }

    /** UTF-8 URL encoding; null becomes "". */
    public static String encode(String s) {
        try {
            // URLEncoder writes form encoding, so a space becomes "+" and not "%20".
            return URLEncoder.encode(toSafeString(s), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String urlEncode(String s) {
        return encode(s);
    }

    /** A device value made fit for a request parameter: trimmed and URL-encoded. */
    public static String formatParam(String s) {
        // toSafeString runs first, so trim never sees null. Trimming comes before encoding, so " a
        // b " gives "a+b".
        return encode(toSafeString(s).trim());
    }
}
