/*
 * Joins the six arguments with no separator before hashing, so their order matters, and a null
 * argument joins as the text "null".
 */
package com.lm.components.network.ttnet.codec;

import com.lm.components.networks.util.UrlUtil;

/**
 * 请求头签名：HDR-Sign is the MD5 (hex) of the signed header values joined in the order given;
 * HDR-Sign-Ver names this scheme.
 */
public final class SignUtil {

    /**
     * This is a String constant, unlike the int signMode of the other SignUtil.
     */
    public static final String signVersion = "1";

    private SignUtil() {
    }

    public static String sign(String platform, String appVersion, String time, String deviceId, String installId,
            String osVersion) {
        return UrlUtil.md5Hex(platform + appVersion + time + deviceId + installId + osVersion);
    }
}
