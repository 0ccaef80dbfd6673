// Stand-in for TTNet's request info record (a BaseHttpRequestInfo) with its per-phase timings and
// byte counts, which TTNet's engine fills in.
package com.bytedance.ttnet.b;

import com.bytedance.frameworks.baselib.network.http.BaseHttpRequestInfo;

public class b extends BaseHttpRequestInfo {
    /** Set for a file download. */
    public boolean downloadFile;
    /** Client type (0: the one that records per-phase timings). */
    public int httpClientType;
    public long appLevelRequestStart;
    public long beforeAllInterceptors;
    public long requestStart;
    public long responseBack;
    public long recycleCount;
    public long dnsTime;
    public long connectTime;
    public long sslTime;
    public long sendTime;
    public long ttfbMs;
    public long receiveTime;
    public long totalTime;
    public boolean isSocketReused;
    public long sentByteCount;
    public long receivedByteCount;
    public String requestLog;
}
