// Stand-in for the vendor common-utility StringUtils: emptiness check and a reversible XOR
// scrambling of text as lowercase hex (key of this stand-in's own choosing).
package com.bytedance.common.utility;

import java.nio.charset.StandardCharsets;

public final class StringUtils {
    private static final int XOR_KEY = 0x5A;

    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String encryptWithXor(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
            sb.append(String.format("%02x", (b ^ XOR_KEY) & 0xff));
        }
        return sb.toString();
    }

    public static String decryptWithXor(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16) ^ XOR_KEY);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
