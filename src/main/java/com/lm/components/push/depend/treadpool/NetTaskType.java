/*
 * Task categories passed to executors; MessageNotifier submits its image downloads as BACKGROUND.
 */
package com.lm.components.push.depend.treadpool;

public enum  NetTaskType {
    IO, NETWORK, DATABASE,
    IMMEDIATE, HIGH, NORMAL, LOW,
    COMPUTE, BACKGROUND, SCHEDULER
}
