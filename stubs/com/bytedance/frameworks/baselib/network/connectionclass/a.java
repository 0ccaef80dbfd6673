// Stand-in for the vendor network library's bandwidth estimate of the CDN connections (`a`): the
// sampler (`b`) keeps no bandwidth model, so fR() has no estimate (-1 kbit/s).
package com.bytedance.frameworks.baselib.network.connectionclass;

public final class a {
    private static final a INSTANCE = new a();

    public static a fN() {
        return INSTANCE;
    }

    public double fR() {
        return -1;
    }
}
