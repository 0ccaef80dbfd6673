// Stand-in for the vendor network library's connection-class sampler (b): fS() starts and fT()
// stops a bandwidth sample; it counts the samples running (no bandwidth model is kept).
package com.bytedance.frameworks.baselib.network.connectionclass;

import java.util.concurrent.atomic.AtomicInteger;

public final class b {
    private static final b INSTANCE = new b();
    private final AtomicInteger sampling = new AtomicInteger();

    public static b fO() {
        return INSTANCE;
    }

    public void fS() {
        sampling.incrementAndGet();
    }

    public void fT() {
        sampling.updateAndGet(n -> Math.max(0, n - 1));
    }
}
