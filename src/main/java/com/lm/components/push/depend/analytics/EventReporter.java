package com.lm.components.push.depend.analytics;

/**
 * 业务方实现的统计上报接口
 */
public interface EventReporter {
    /**
     * 上报事件
     * @param eventCategory 事件类型
     * @param eventAction 事件动作
     */
    void reportEvent(String eventCategory ,String eventAction);
}
