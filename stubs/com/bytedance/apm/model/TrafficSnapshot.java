// Stand-in for the APM SDK's traffic snapshot: bytes received and sent by this app so far.
package com.bytedance.apm.model;

public final class TrafficSnapshot {
    public final long rxBytes;
    public final long txBytes;

    public TrafficSnapshot(long rxBytes, long txBytes) {
        this.rxBytes = rxBytes;
        this.txBytes = txBytes;
    }
}
