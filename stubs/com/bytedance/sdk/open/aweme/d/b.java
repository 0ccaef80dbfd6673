// Stand-in for the Douyin/TikTok open SDK's digest helper (obfuscated `b`, outside SDK, not served): bm(s) is the MD5
// of s in hex.
package com.bytedance.sdk.open.aweme.d;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class b {
    private b() {
    }

    public static String bm(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
