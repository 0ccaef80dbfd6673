/*
 * Callback that the bus invokes on its dispatch thread for each published message.
 */
package com.lm.camerabase.event2;

/**
 * 事件监听器, 接收事件总线分发的消息
 */
public interface EventListener {
    void onEvent(EventMessage msg);
}
