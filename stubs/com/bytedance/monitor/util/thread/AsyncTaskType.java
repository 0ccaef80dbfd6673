// Stand-in for the monitor SDK's task types.
package com.bytedance.monitor.util.thread;

public enum AsyncTaskType {
    LIGHT_WEIGHT, IO, TIME_SENSITIVE
}
