// Stand-in for the vendor stack monitor under its shortened name: hands on to StackMonitor.
package com.bytedance.article.common.monitor.stack;

public final class b {
    private b() {
    }

    public static void ensureNotReachHere(Throwable t) {
        StackMonitor.ensureNotReachHere(t);
    }
}
