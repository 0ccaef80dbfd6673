/*
 * Task categories that ThreadPoolManager.getExecutor maps onto its back, normal, io and scheduler
 * pools.
 */
package com.lm.components.threadpool.thread;

public enum TaskType {
    IO,
    NETWORK,
    DATABASE,

    /**
     * 即时，直接跑，或小于1秒的延迟
     */
    IMMEDIATE,
    HIGH,
    /**
     * 普通，不着急，但是要及时
     */
    NORMAL,
    LOW,

    /**
     * 计算，加密，解密等。无时间限制，尽可能时间短
     */
    COMPUTE,
    /**
     * 后台，不着急，而且要耐得住等
     */
    BACKGROUND,

    /**
     * 定时任务，秒级或更低
     */
    SCHEDULER;
}
