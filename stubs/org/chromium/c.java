// Stand-in for TTNet Cronet's second dependency entry (`org.chromium.c`, not served): keeps the
// app's adapter; the native Cronet engine that would read it is not part of this build.
package org.chromium;

import com.bytedance.ttnet.a.a;

public final class c {
    private static final c INSTANCE = new c();
    private volatile a adapter;

    public static c aoq() {
        return INSTANCE;
    }

    public void bc(a adapter) {
        this.adapter = adapter;
    }
}
