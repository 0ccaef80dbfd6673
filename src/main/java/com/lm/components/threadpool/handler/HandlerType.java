package com.lm.components.threadpool.handler;

/**
 * Chooses which looper thread HandlerFactory builds a handler on.
 */
public enum HandlerType {

    /**
     * 后台，不着急，而且要耐得住等，可以delay，不保证何时被执行
     * 自己的线程
     */
    BACKGROUND,

    /**
     * 普通，不着急，但是要及时
     * 默认线程
     */
    NORMAL,

    /**
     * 即时，理论上直接跑就可以
     * 自己的线程，优先级较高
     */
    IMMEDIATE,

    /**
     * 超级即时
     * 在主线程上执行
     */
    MAIN
}
