/*
 * Static helpers that turn strings into forms ready for headers and queries. None of them keeps
 * state, and all text is handled as UTF-8.
 */
package com.lm.components.networks.util;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数与请求头的编码工具
 */
public final class UrlUtil {

    private UrlUtil() {
    }

    /**
     * Base64 (NO_WRAP) of the UTF-8 bytes, so the value fits on one header line; null gives "".
     */
    public static String base64Encode(String value) {
        if (value == null) {
            return "";
        }
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * The query parameters of a link, decoded; an empty link gives an empty map.
     */
    public static Map<String, String> parseQuery(String link) {
        // LinkedHashMap keeps the parameters in the order they first appear in the link.
        Map<String, String> params = new LinkedHashMap<>();
        if (TextUtils.isEmpty(link)) {
            return params;
        }
        Uri uri = Uri.parse(link);
        // Opaque links such as mailto: are skipped, because getQueryParameterNames throws
        // UnsupportedOperationException on them.
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                // A repeated name appears once and keeps its first decoded value: "a=1&a=2" gives
                // a=1.
                params.put(name, uri.getQueryParameter(name));
            }
        }
        return params;
    }

    public static String md5Hex(String value) {
        try {
            // A null value throws a NullPointerException here.
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff maps the signed byte to 0..255, so byte -1 prints "ff"; the 16 digest
                // bytes give 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this rethrow is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
