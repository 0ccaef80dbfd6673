/*
 * Implements send with an empty body, so every argument, including the JSON payload, is ignored
 * and nothing is stored or sent.
 */
package com.bytedance.apm.upload;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * LogSenderHolder 的默认实现，空操作。
 */
public final class NoopLogSender implements LogSender {
	@Override
	public void send(
			@NonNull String channel,
			String logType,
			@NonNull JSONObject json,
			boolean writeToDisk,
			boolean buildCommonFields,
			boolean cache
	) {
	}
}
