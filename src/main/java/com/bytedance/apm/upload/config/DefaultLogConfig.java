/*
 * Returns fixed settings: uploading switched off, the shared default channel list for every log
 * type, batches of 4, a 15 second timeout and a 600 second polling interval.
 */
package com.bytedance.apm.upload.config;

import java.util.List;

/**
 * LogConfigHolder 的默认实现，使用默认通道列表。
 */
public final class DefaultLogConfig implements LogConfig {

	@Override public boolean isEnabled() {
		return false;
	}

	@Override public List<String> getChannels(String type) {
		return com.bytedance.apm.constant.UploadConstants.DEFAULT_CHANNELS;
	}

	@Override public int getMaxCount() {
		return 4;
	}

	@Override public int getTimeoutSeconds() {
		return 15;
	}

	@Override public long getIntervalSeconds() {
		return 600L;
	}
}
