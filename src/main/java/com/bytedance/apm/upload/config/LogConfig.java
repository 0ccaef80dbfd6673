package com.bytedance.apm.upload.config;

import java.util.List;

/**
 * 日志上报配置提供者接口。
 *
 * <p>默认实现：{@link DefaultLogConfig}</p>
 */
public interface LogConfig {

    /**
     * 是否启用日志上报
     */
    boolean isEnabled();

    /**
     * 获取指定类型日志的通道列表
     *
     * @param logType 日志类型
     * @return 通道列表
     */
    List<String> getChannels(String logType);

    /**
     * 单批条数上限
     */
    int getMaxCount();

    /**
     * 单次上传超时时间（秒）
     */
    int getTimeoutSeconds();

    /**
     * 轮询间隔（秒）
     */
    long getIntervalSeconds();
}
