package com.bytedance.apm.upload;

/**
 * APM 日志上报地址配置：
 * - Host 通过 [setHost] 传入
 * - 完整 URL 在 [setHost] 中直接生成
 *
 * 说明：
 * - 生成的 URL 形如：https://{host}/monitor/collect/c/logcollect
 */
public final class UploadUrlConfig {

	public static String uploadUrl;

	public static void setHost(String host) {
		uploadUrl = "https://" + host + "/monitor/collect/c/logcollect";
	}

}
