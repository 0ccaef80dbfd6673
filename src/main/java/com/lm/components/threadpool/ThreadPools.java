/*
 * Static entry points that forward work to two singletons. obtainHandler returns a named
 * background Handler from HandlerFactory. Each post overload submits a Runnable to
 * ThreadPoolManager, using the name "ThreadPools", the type NORMAL and a delay of 0 for any
 * argument it omits.
 */
package com.lm.components.threadpool;

import android.os.Handler;

import androidx.annotation.NonNull;

import com.lm.components.threadpool.handler.HandlerFactory;
import com.lm.components.threadpool.handler.HandlerType;
import com.lm.components.threadpool.thread.TaskType;
import com.lm.components.threadpool.thread.ThreadPoolManager;

/**
 * 线程&异步什么的
 */

public final class ThreadPools {

    /**
     * 获取一个后台线程的Handler，用来执行延迟任务或重复任务
     *
     * @param name 同名的Handler会被复用
     *
     * @return handler
     */
    public static Handler obtainHandler(@NonNull String name) {
        // Always asks for HandlerType.BACKGROUND, but a live cached handler with the same name is
        // returned whatever type it was created with.
        return HandlerFactory.Holder.INSTANCE.obtain(HandlerType.BACKGROUND, name);
    }

    public static void post(Runnable runnable) {
        post(runnable, "ThreadPools");
    }

    public static void post(Runnable runnable, String name) {
        // A delay of 0 makes ThreadPoolManager execute the task at once instead of posting it to
        // its scheduler handler first.
        ThreadPoolManager.Holder.INSTANCE.submit(runnable, name, TaskType.NORMAL, 0);
    }

    public static void post(Runnable runnable, String name, TaskType type) {
        ThreadPoolManager.Holder.INSTANCE.submit(runnable, name, type, 0);
    }

    public static void post(Runnable runnable, String name, long delayMillis) {
        ThreadPoolManager.Holder.INSTANCE.submit(runnable, name, TaskType.NORMAL, delayMillis);
    }

    public static void post(Runnable runnable, String name, TaskType type, long delayMillis) {
        ThreadPoolManager.Holder.INSTANCE.submit(runnable, name, type, delayMillis);
    }
}
