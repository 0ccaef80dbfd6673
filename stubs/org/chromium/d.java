// Stand-in for TTNet Cronet's dependency manager (`org.chromium.d`, not served): keeps the app's
// adapter; the native Cronet engine that would read it is not part of this build.
package org.chromium;

import com.bytedance.ttnet.a.a;

public final class d {
    private static final d INSTANCE = new d();
    private volatile a adapter;

    public static d aor() {
        return INSTANCE;
    }

    public void setAdapter(a adapter) {
        this.adapter = adapter;
    }
}
