package com.bytedance.apm.upload.config;

import java.util.List;

/**
 * {@link LogConfig} 的单例持有者。
 *
 * <p>默认为 {@link DefaultLogConfig}。</p>
 */
public final class LogConfigHolder {

    public static LogConfig config = new DefaultLogConfig();

    /**
     * 返回指定类型的通道列表
     */
    public static List<String> channelsFor(String type) {
        // Reads config on every call, so replacing config affects later lookups.
        return config.getChannels(type);
    }
}
