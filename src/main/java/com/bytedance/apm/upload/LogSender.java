/*
 * Declares one send operation: a channel, a log type, a JSON payload and three flags whose meaning
 * implementations decide.
 */
package com.bytedance.apm.upload;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * APM 日志发送接口。
 */
public interface LogSender {
	void send(
			@NonNull String channel,
			String logType,
			@NonNull JSONObject json,
			boolean writeToDisk,
			boolean buildCommonFields,
			boolean cache
	);
}
