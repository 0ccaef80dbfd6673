// Stand-in for TTNet's request context (a BaseRequestContext), passed as a call's extra info.
package com.bytedance.ttnet.b;

import com.bytedance.frameworks.baselib.network.http.BaseRequestContext;

public class e extends BaseRequestContext {
    /** The request's position in the host list (WO) and in the HTTP retry list (WN). */
    public int WO;
    public int WN;
}
