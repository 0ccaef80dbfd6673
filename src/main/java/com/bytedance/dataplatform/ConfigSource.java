package com.bytedance.dataplatform;

/**
 * 实验配置来源
 */
public interface ConfigSource {
    /**
     * 获取当前设备的实验配置
     *
     * @return JSON 字符串，包含 code 和 data 字段
     */
    String fetchConfig();
}
