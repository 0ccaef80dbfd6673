/*
 * Single-method callback, called with the new mutex value on every update.
 */
package com.lemon.faceu.plugin.camera.middleware;

/** Told when an inner effect turns its mutex on or off. */
public interface MutexListener {
    void onMutexChanged(boolean mutex);
}
