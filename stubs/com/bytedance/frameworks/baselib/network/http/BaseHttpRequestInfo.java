// Stand-in for the vendor network library's per-request timing record, which it hands to the
// app's API hooks: server address, its request context, read and end times and extra info.
package com.bytedance.frameworks.baselib.network.http;

import org.json.JSONObject;

public class BaseHttpRequestInfo {
    public String remoteIp;
    public BaseRequestContext reqContext;
    public long completeReadResponse;
    public long requestEnd;
    public JSONObject extraInfo;
}
