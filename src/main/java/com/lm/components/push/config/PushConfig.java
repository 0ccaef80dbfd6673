package com.lm.components.push.config;

import com.ss.android.pushmanager.KeyConfiguration;

/**
 * 业务相关配置
 */
public interface PushConfig extends KeyConfiguration {

}
