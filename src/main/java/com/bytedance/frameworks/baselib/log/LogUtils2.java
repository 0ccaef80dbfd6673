/*
 * Static helpers for the log library: UTF-8 string encoding and a network-availability check held
 * in a replaceable public field.
 */
package com.bytedance.frameworks.baselib.log;

import android.content.Context;

import java.io.UnsupportedEncodingException;

public final class LogUtils2 {

    public static boolean sInited = false;
    public static NetworkChecker networkChecker = new DefaultNetworkChecker();

    /**
     * Returns null, not an empty array, for null or empty input; falls back to the platform
     * default charset if UTF-8 is not supported.
     */
    public static byte[] toUtf8Bytes(String str) {
        byte[] result = null;
        try {
            if (str != null && str.length() > 0) {
                result = str.getBytes("UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            result = str.getBytes();
        }
        return result;
    }

    public static interface NetworkChecker {
        public boolean isNetworkAvailable(Context context);
    }

    // 默认实现总是认为网络不可用
    public static final class DefaultNetworkChecker implements NetworkChecker {
        @Override
        public boolean isNetworkAvailable(Context context) {
            return false;
        }
    }
}
