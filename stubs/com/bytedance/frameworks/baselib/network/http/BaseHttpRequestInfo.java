// Stand-in for the vendor network library's per-request timing record, which it hands to the
// app's API hooks (only passed through by the code here).
package com.bytedance.frameworks.baselib.network.http;

public class BaseHttpRequestInfo {
}
