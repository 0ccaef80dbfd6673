// Stand-in for the vendor network library's per-request context: the server address it reached.
package com.bytedance.frameworks.baselib.network.http;

public class BaseRequestContext {
    public String remoteIp;
}
