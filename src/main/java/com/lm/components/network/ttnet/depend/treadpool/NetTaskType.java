/*
 * Lists the categories a task can be given when passed to NetTaskExecutor.execute.
 */
package com.lm.components.network.ttnet.depend.treadpool;

public enum NetTaskType {
    IO,
    NETWORK,
    DATABASE,
    IMMEDIATE,
    HIGH,
    NORMAL,
    LOW,
    COMPUTE,
    BACKGROUND,
    SCHEDULER
}
