/*
 * Hands out Handlers bound to a few long-lived looper threads, one per HandlerType, and caches
 * them by name so that callers using the same name share one Handler instead of spawning threads.
 * obtain is synchronized on the single Holder instance, which guards both the static cache and the
 * lazily started HandlerThread fields. A dead thread is replaced on the next request.
 */
package com.lm.components.threadpool.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public final class HandlerFactory {
    private HandlerFactory() {}

    /**
     * Entries are never removed; one is only overwritten when the cached handler's looper thread
     * has died.
     */
    private static Map<String, Handler> handlerCache = new HashMap<>();
    private HandlerThread backgroundThread;
    private HandlerThread normalThread;
    private HandlerThread immediateThread;

    /**
     * 返回相同的name的handler，防止洪水般的线程
     *
     * @param type handlerType
     * @param name    为空时不缓存
     *
     * @return handler
     */
    public synchronized Handler obtain(@NonNull HandlerType type, @Nullable String name) {
        // 如果已经存在，直接返回
        if (!TextUtils.isEmpty(name) && handlerCache.containsKey(name)) {
            Handler handler = handlerCache.get(name);
            // A live cached handler is returned even if it was made for another HandlerType; a
            // dead one falls through and is replaced below.
            boolean aliveHandler = handler != null && handler.getLooper().getThread().isAlive();
            if (aliveHandler) {
                return handler;
            }
        }

        // 没有的话新建一个吧
        Looper looper;
        switch (type) {
            case IMMEDIATE: {
                // Covers both a thread never created and one that has finished; getLooper on a
                // just-started HandlerThread waits until its looper is prepared.
                if (immediateThread == null || !immediateThread.isAlive()) {
                    immediateThread = new HandlerThread(HandlerType.IMMEDIATE.name(), priorityOf(HandlerType.IMMEDIATE));
                    immediateThread.start();
                } else {
                    Thread thread = immediateThread.getLooper().getThread();
                    if (!thread.isAlive()) {
                        thread.start();
                    }
                }
                looper = immediateThread.getLooper();
                break;
            }
            case BACKGROUND: {
                if (backgroundThread == null || !backgroundThread.isAlive()) {
                    backgroundThread = new HandlerThread(HandlerType.BACKGROUND.name(), priorityOf(HandlerType.BACKGROUND));
                    // Daemon, so this thread alone does not keep the JVM alive.
                    backgroundThread.setDaemon(true);
                    backgroundThread.start();
                } else {
                    Thread thread = backgroundThread.getLooper().getThread();
                    if (!thread.isAlive()) {
                        thread.start();
                    }
                }
                looper = backgroundThread.getLooper();
                break;
            }
            case NORMAL: {
                looper = getNormalLooper();
                break;
            }

            case MAIN: {
                looper = Looper.getMainLooper();
                break;
            }

            default: {
                looper = getNormalLooper();
                break;
            }
        }

        // A new TimedHandler is built on every cache miss, even when the looper is shared. A null
        // or empty name skips the cache, so each such call returns a fresh handler.
        TimedHandler timedHandler = new TimedHandler(looper);
        if (!TextUtils.isEmpty(name)) {
            handlerCache.put(name, timedHandler);
        }
        return timedHandler;
    }

    /**
     * Shared by NORMAL and by every type that reaches the default branch.
     */
    private Looper getNormalLooper() {
        if (normalThread == null || !normalThread.isAlive()) {
            normalThread = new HandlerThread(HandlerType.NORMAL.name(), priorityOf(HandlerType.NORMAL));
            normalThread.start();
        } else {
            Thread thread = normalThread.getLooper().getThread();
            if (!thread.isAlive()) {
                thread.start();
            }
        }
        return normalThread.getLooper();
    }

    private static int priorityOf(@NonNull HandlerType taskType) {
        switch (taskType) {
            case IMMEDIATE: {
                return Process.THREAD_PRIORITY_FOREGROUND;
            }
            case BACKGROUND: {
                return Process.THREAD_PRIORITY_BACKGROUND;
            }
            case NORMAL: {
                return Process.THREAD_PRIORITY_DEFAULT;
            }

            default: {
                return Process.THREAD_PRIORITY_DEFAULT;
            }
        }
    }


    /**
     * Holder idiom: the instance is created when Holder is first initialized, and it is the only
     * one because the constructor is private.
     */
    public static final class Holder {
        public static final HandlerFactory INSTANCE = new HandlerFactory();
    }
}
