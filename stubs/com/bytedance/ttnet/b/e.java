// Stand-in for TTNet's request context (a BaseRequestContext), passed as a call's extra info.
package com.bytedance.ttnet.b;

import com.bytedance.frameworks.baselib.network.http.BaseRequestContext;

public class e extends BaseRequestContext {
}
