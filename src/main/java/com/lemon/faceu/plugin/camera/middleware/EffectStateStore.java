/*
 * Second-set counterpart holding the inner mutex and its listeners, plus two readers that report
 * EffectStatusStore's filter and decorate mutexes.
 */
package com.lemon.faceu.plugin.camera.middleware;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Mutex state of the decorate pages (second set), the counterpart of EffectStateCache: the filter
 * and decorate mutexes are EffectStatusStore's, the inner mutex is set by
 * EffectStatusStore.disableStatus.
 */
public final class EffectStateStore {
    public static boolean innerMutex;
    /**
     * Notified by EffectStatusStore.disableStatus; this class never iterates it.
     */
    public static final List<MutexListener> mutexListeners = new CopyOnWriteArrayList<>();

    private EffectStateStore() {
    }

    public static boolean isEffectsReady() {
        return EffectStatusStore.filterMutex;
    }

    public static boolean isEffectsLoaded() {
        return EffectStatusStore.decorateMutex;
    }
}
