package com.bytedance.apm.upload.uploader;

import org.json.JSONObject;

/**
 * HTTP 客户端返回的响应封装。
 *
 * <p>由 {@link UploadClient} 实现返回。</p>
 *
 * <p>{@code body} 中的 {@code message} 与 {@code is_crash} 字段决定上传结果。</p>
 */
public final class UploadResponse {
	/**
	 * Zero or less is treated as a network failure. body may be null.
	 */
	public int statusCode;
	public JSONObject body;
}
