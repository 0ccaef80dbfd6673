// Stand-in for the vendor network library's bandwidth estimate of the app's connections (`c`): the
// sampler (`b`) keeps no bandwidth model, so fR() has no estimate (-1 kbit/s).
package com.bytedance.frameworks.baselib.network.connectionclass;

public final class c {
    private static final c INSTANCE = new c();

    public static c fP() {
        return INSTANCE;
    }

    public double fR() {
        return -1;
    }
}
