/*
 * Hands out EffectEngineWrapper instances and tracks which thread has loaded which engine.
 * getSharedEngine returns one cached engine while singleInstance is true, or a new one on each
 * call otherwise. init configures an engine with a resource path and the shared AudioEngineImpl.
 * enter loads an engine and records it for the current thread, checkThread tests that record, and
 * exit unloads it, so the calls run init, enter, work, exit on one thread. All state is static and
 * guarded by sLock, and errors come back through a Result.
 */
package com.sollanor.fuport;

import com.sollanor.fuport.common.appstate.FuCore;
import com.lemon.faceu.openglfilter.audio.AudioEngineImpl;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.pieffect.EffectEngineWrapper;

import java.util.concurrent.ConcurrentHashMap;

public final class AppBridge {
    public static boolean sEnabled = false;
    public static boolean singleInstance = true;
    /**
     * Maps a thread id to the engine that thread entered; an entry exists only between a
     * successful enter and the matching exit on that thread.
     */
    private static volatile ConcurrentHashMap<Long,EffectEngineWrapper> sThreadEngines = new ConcurrentHashMap<>();
    private static EffectEngineWrapper sEngine = null;
    /**
     * Set by the first init; while singleInstance is true it stops later init calls from
     * initializing again.
     */
    private static boolean sIsInited = false;
    private static final Object sLock = new Object();

    // 单例模式下获取现有的EffectEngineWrapper，如果不存在则创建一个；非单例模式下每次新建
    public static EffectEngineWrapper getSharedEngine(){
        if (singleInstance) {
            synchronized (sLock) {
                // Created lazily under the lock, so concurrent first calls all get the same
                // engine.
                if (sEngine == null) {
                    sEngine = new EffectEngineWrapper();
                }
            }
        } else {
            EffectEngineWrapper engine = new EffectEngineWrapper();
            synchronized (sLock) {
                // The newest engine replaces the cached one, so switching back to single-instance
                // mode later returns it.
                sEngine = engine;
            }
            return engine;
        }
        return sEngine;
    }

    // 初始化传入的EffectEngineWrapper
    public static synchronized void init(String path, EffectEngineWrapper engine) {
        synchronized (sLock) {
            // In single-instance mode only the first call initializes, whichever engine it is
            // given; with singleInstance false every call initializes its engine.
            if (!sIsInited || !singleInstance) {
                // A single AudioEngineImpl is created on demand and shared by every engine
                // initialized here.
                if (AudioEngineImpl.instance == null) {
                    AudioEngineImpl.instance = new AudioEngineImpl();
                }
                engine.init(path, AudioEngineImpl.instance, false);
                sIsInited = true;
            }
        }
    }

    // 进入单例模式上下文环境
    public static void enter(EffectEngineWrapper engine, Result result) {
        synchronized (sLock) {
            // In single-instance mode any recorded entry, even one from this same thread, makes
            // enter fail without loading.
            if (isOccupied()) {
                Logger.e("EffectEngineHelper", "enter error, single instance had been occupied.");
                result.hasError = true;
                result.mDescription = "enter error, single instance had been occupied.";
                return;
            }
            Long threadId = Thread.currentThread().getId();
            EffectEngineWrapper originEngine = sThreadEngines.get(threadId);
            // First enter on this thread: load the engine, clear any earlier error in result, then
            // record it.
            if (originEngine == null) {
                engine.load();
                result.hasError = false;
                result.mDescription = "";
                sThreadEngines.put(threadId, engine);
            } else {
                // Re-entering with the same engine neither loads again nor touches result.
                if (originEngine != engine) {
                    Logger.e("EffectEngineHelper", "enter error, this thread had been occupied by other EffectEngineWrapper.");
                    result.hasError = true;
                    result.mDescription = "enter error, this thread had been occupied by other EffectEngineWrapper.";
                }
            }
        }
    }

    // 检查当前线程是否已进入指定EffectEngineWrapper的单例模式上下文
    public static boolean checkThread(EffectEngineWrapper engine, Result result) {
        synchronized (sLock) {
            Long threadId = Thread.currentThread().getId();
            EffectEngineWrapper originEngine = sThreadEngines.get(threadId);
            if (engine == originEngine) {
                return true;
            }
            // A thread with no entry returns false without writing result, so result keeps
            // whatever it held before.
            if (originEngine != null) {
                Logger.e("EffectEngineHelper", "this thread had been occupied by other EffectEngineWrapper.");
                result.hasError = true;
                result.mDescription = "this thread had been occupied by other EffectEngineWrapper.";
            }
            return false;
        }
    }

    // 退出单例模式上下文环境
    public static void exit() {
        synchronized (sLock) {
            Long threadId = Thread.currentThread().getId();
            // Because the entry is removed, a second exit on the same thread finds nothing and
            // only logs a warning.
            EffectEngineWrapper engine = sThreadEngines.remove(threadId);
            if (engine != null) {
                engine.unload();
            } else {
                Logger.w("EffectEngineHelper", "exit warning, current thread no instance to be exit.");
            }
        }
    }

    // 是否正被占用
    public static boolean isOccupied() {
        synchronized (sLock) {
            // With singleInstance false this is always false, however many threads have entered.
            return !sThreadEngines.isEmpty() && singleInstance;
        }
    }

    /**
     * Out-parameter for enter and checkThread. Failures set hasError and mDescription; only a
     * successful first enter resets them to false and an empty string.
     */
    public static class Result {
        public boolean hasError = false;
        public String mDescription = null;
    }

    // The camera and decorate pages call the operations above by these names.

    /** Whether the legacy effect engine is registered beside the new one (the app always does). */
    public static boolean oldEngineEnabled = true;
    /** The opposite of oldEngineEnabled, as the camera page reads it. */
    public static boolean isNewEngineOnly = false;

    /** A Result, as the decorate composer names it while it applies the engine state. */
    public static final class EffectState extends Result {
    }

    /** A Result, as the decorate renderers name it while they load the engine. */
    public static final class LoadState extends Result {
    }

    public static EffectEngineWrapper getEffectEngine() {
        return getSharedEngine();
    }

    public static EffectEngineWrapper createEffectEngine() {
        return getSharedEngine();
    }

    public static EffectEngineWrapper getEngineWrapper() {
        return getSharedEngine();
    }

    public static void initEngine(String path, EffectEngineWrapper engine) {
        init(path, engine);
    }

    /** init with the app's shared resource folder. */
    public static void bindEngine(FuCore core, EffectEngineWrapper engine) {
        init(FuCore.getShareDir(), engine);
    }

    public static boolean isBusy() {
        return isOccupied();
    }

    public static boolean isEngineLoading() {
        return isOccupied();
    }

    public static boolean shouldRetryLoad() {
        return isOccupied();
    }

    public static boolean checkState(EffectEngineWrapper engine, Result state) {
        return checkThread(engine, state);
    }

    public static boolean tryLoadEngine(EffectEngineWrapper engine, Result state) {
        return checkThread(engine, state);
    }

    public static void applyState(EffectEngineWrapper engine, Result state) {
        enter(engine, state);
    }

    public static void loadEngine(EffectEngineWrapper engine, Result state) {
        enter(engine, state);
    }

    public static void clearEngine() {
        exit();
    }

    public static void onEngineDestroyed() {
        exit();
    }

    public static void releaseEngine() {
        exit();
    }
}
