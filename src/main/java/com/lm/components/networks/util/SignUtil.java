/*
 * Uses the same unseparated MD5 join as the codec SignUtil, but with time last and ssid in place
 * of osVersion, so the hashes of the two classes are not interchangeable.
 */
package com.lm.components.networks.util;

/**
 * 请求头签名：HDR-Sign is the MD5 (hex) of the signed header values joined in the order given;
 * signMode goes out as HDR-Sign-Ver.
 */
public final class SignUtil {

    public static final int signMode = 1;

    private SignUtil() {
    }

    public static String sign(String platform, String version, String deviceId, String installId, String ssid,
            String time) {
        return UrlUtil.md5Hex(platform + version + deviceId + installId + ssid + time);
    }
}
