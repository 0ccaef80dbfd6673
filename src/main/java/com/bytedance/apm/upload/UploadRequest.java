/*
 * Carries a target URL and raw body bytes for one upload; the header map starts empty and, being
 * final, always stays the same map object.
 */
package com.bytedance.apm.upload;

import java.util.HashMap;
import java.util.Map;

/**
 * 上传请求载体：包含 URL、请求体以及请求头。
 */
final class UploadRequest {
    /**
     * 请求 URL
     */
    String url;
    /**
     * 请求体
     */
    byte[] data;

    /**
     * 请求头
     */
    final Map<String, String> headers;

    UploadRequest(String url, byte[] data) {
        this.url = url;
        this.data = data;
        headers = new HashMap<>();
    }
}
