/*
 * ObjectPool.release calls destroy, then drops the instance, so the next obtain makes a new one.
 */
package com.lm.camerabase.pool;

/**
 * An object an ObjectPool creates and, when the pool is released, destroys (GL objects).
 */
public interface Lifecycle {
    void destroy();
}
