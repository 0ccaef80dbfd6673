/*
 * Receives a start and an end callback around each looper dispatch.
 */
package com.bytedance.apm.block.looper;

public interface LooperDispatchListener {

    void onDispatchStart(long x);

    void onDispatchEnd(long x);
}
