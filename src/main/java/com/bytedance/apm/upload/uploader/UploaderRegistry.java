package com.bytedance.apm.upload.uploader;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * {@link LogUploader} 实例的注册表（静态容器 + HTTP 客户端持有者）。
 *
 * <p>维护以通道名为键的 {@link LogUploader} 实例，
 * 也持有用于上传的 {@link UploadClient}。</p>
 */
public final class UploaderRegistry {

	/**
	 * 通道名 -> LogUploader 实例的映射。
	 */
	public static ConcurrentHashMap<String, LogUploader> uploaders = new ConcurrentHashMap<>();

	/**
	 * 按通道类型注册上传器实例；通道为空或上传器为 null 时忽略。
	 */
	public static void register(String channelType, LogUploader uploader) {
		// Null or empty channel names and null uploaders are ignored.
		if (TextUtils.isEmpty(channelType) || uploader == null) {
			return;
		}
		// A channel that is already registered is replaced by the new uploader.
		uploaders.put(channelType, uploader);
	}

	/**
	 * While this is null, every LogUploader upload returns false.
	 */
	public static UploadClient client;
}
