/*
 * Static, process-wide state for the second set: the last status list and its lookup map, plus
 * five mutex flags.
 */
package com.lemon.faceu.plugin.camera.middleware;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The decorate pages' (second set's) last effect slots and the mutex flags read from them. An
 * inner effect's slot (empty, version 0) sets the second set's inner mutex in EffectStateStore.
 */
public final class EffectStatusStore {
    public static List<EffectStatus> statusList = new ArrayList<>();
    public static final SparseArray<EffectStatus> statusMap = new SparseArray<>();
    public static boolean filterMutex;
    public static boolean decorateMutex;
    public static boolean makeupMutex;
    public static boolean shapeMutex;
    public static boolean effectFilterMutex;

    private EffectStatusStore() {
    }

    /**
     * Returns the live list itself, so a caller's change alters the store.
     */
    public static List<EffectStatus> getStatuses() {
        return statusList;
    }

    public static void disableStatus(EffectStatus status) {
        // Only the mutex is copied and broadcast. The status itself is not stored, and no changed
        // flag is set, unlike EffectStateCache.
        EffectStateStore.innerMutex = status.isMutex();
        for (MutexListener listener : EffectStateStore.mutexListeners) {
            listener.onMutexChanged(EffectStateStore.innerMutex);
        }
    }
}
