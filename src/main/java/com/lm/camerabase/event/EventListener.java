/*
 * Callback for events from EventDispatcher; dispatch does not use the boolean it returns.
 */
package com.lm.camerabase.event;

public interface EventListener {
    /**
     * 处理事件
     */
    boolean onEvent(Event event);
}
