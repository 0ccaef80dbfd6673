/*
 * Hashes text with the platform MD5 digest and turns the 16-byte result into hex through
 * DirUtils.bytesToHex.
 */
package com.lm.components.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a string as 32 lower-case hex digits; used to name cached and downloaded files.
 */
public final class Md5Utils {

    private Md5Utils() {
    }

    public static String md5(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // String.valueOf turns null into the text "null", so md5(null) equals md5("null")
            // instead of throwing. UTF-8 makes the bytes, and so the hash, the same on every
            // device.
            return DirUtils.bytesToHex(md5.digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
