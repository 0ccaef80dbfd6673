/*
 * Static, process-wide state for the main set's effects. Its one method records an inner effect's
 * mutex and pushes it to every registered listener.
 */
package com.lemon.faceu.plugin.camera.middleware;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The camera screen's (main set's) last effect slots and the mutex flags read from them: filter
 * (type 4), exclusive decorate types and effect filter (type 5), plus the mutex of an inner effect
 * (an empty slot of version 0), whose changes go to the listeners.
 */
public final class EffectStateCache {
    public static List<EffectStatus> effectStatusList = new ArrayList<>();
    /**
     * Keyed by int in a SparseArray, which avoids boxing the keys.
     */
    public static final SparseArray<EffectStatus> statusById = new SparseArray<>();
    public static boolean effectsReady;
    public static boolean effectsLoaded;
    public static boolean effectsDirty;
    public static boolean hasUnsavedEffects;
    public static boolean innerMutex;
    public static boolean innerMutexChanged;
    public static final List<MutexListener> mutexListeners = new CopyOnWriteArrayList<>();

    private EffectStateCache() {
    }

    public static void updateInnerMutex(EffectStatus status) {
        innerMutex = status.isMutex();
        // Marked as changed on every call, even when the value is the same as before.
        innerMutexChanged = true;
        // Copy-on-write list, so listeners may register or leave while this loop runs.
        for (MutexListener listener : mutexListeners) {
            listener.onMutexChanged(innerMutex);
        }
    }
}
