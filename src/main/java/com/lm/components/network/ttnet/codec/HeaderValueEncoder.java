/*
 * Turns a header value into single-line Base64 of its UTF-8 bytes, with no wrapping; null or empty
 * input is returned unchanged.
 */
package com.lm.components.network.ttnet.codec;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * 头部值的编码工具类
 **/
public final class HeaderValueEncoder {
    public static String encode(String value) {
        return encodeUtf8(value);
    }

    /**
     * Example: "hi" gives the bytes 0x68 0x69, which encode to "aGk=".
     */
    private static String encodeUtf8(String value) {
        if (!TextUtils.isEmpty(value)) {

            byte[] bytes;
            try {
                bytes = value.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {

                // Uses the platform default charset if the UTF-8 name is rejected.
                bytes = value.getBytes();
                String.format("getBytes fail, throw : %s", e.getMessage());
            }
            return Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
        } else {
            return value;
        }
    }
}
