// Stand-in for TTNet's request info record (a BaseHttpRequestInfo).
package com.bytedance.ttnet.b;

import com.bytedance.frameworks.baselib.network.http.BaseHttpRequestInfo;

public class b extends BaseHttpRequestInfo {
}
