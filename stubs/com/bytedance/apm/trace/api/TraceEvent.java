// Stand-in for the APM SDK's trace event (only named by the code here).
package com.bytedance.apm.trace.api;

public class TraceEvent extends TraceNode {
}
