/*
 * Runs a Runnable that is tagged with a name and a NetTaskType category.
 */
package com.lm.components.push.depend.treadpool;

public interface TaskExecutor {
    void execute(Runnable r,String name, NetTaskType type);
}
