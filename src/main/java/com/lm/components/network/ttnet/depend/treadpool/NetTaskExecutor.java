/*
 * Runs tagged tasks under a NetTaskType and exposes a Handler for posting work.
 */
package com.lm.components.network.ttnet.depend.treadpool;

import android.os.Handler;

/**
 * 任务执行器
 **/
public interface NetTaskExecutor {

    Handler getHandler();

    void execute(Runnable command, String tag, NetTaskType taskType);
}
