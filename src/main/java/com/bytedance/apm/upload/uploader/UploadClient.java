package com.bytedance.apm.upload.uploader;

/**
 * 日志上传的 HTTP 客户端抽象。
 */
public interface UploadClient {
	/**
	 * LogUploader reads statusCode from the result directly. A value of zero or less means no
	 * usable status, and body may be null.
	 */
	UploadResponse post(String url, byte[] data);
}
