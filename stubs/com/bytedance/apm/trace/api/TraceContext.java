// Stand-in for the APM SDK's trace context, which the SDK hands to the tracing wrappers.
package com.bytedance.apm.trace.api;

public interface TraceContext {
    void start();

    void end();

    void cancel();

    void setTag(String key, String value);

    TraceSpan createSpan(String name);
}
