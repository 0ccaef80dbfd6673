/*
 * Parsed OkHttp media types for request bodies; RequestScheduler sends POST bodies as JSON.
 */
package com.lm.components.networks.request;

import okhttp3.MediaType;

/**
 * 请求body参数类型管理类
 **/
public final class MediaTypes {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType STREAM = MediaType.parse("application/stream");
}
