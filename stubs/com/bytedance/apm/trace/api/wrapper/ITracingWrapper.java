// Stand-in for the APM SDK's tracing wrapper interface.
package com.bytedance.apm.trace.api.wrapper;

import com.bytedance.apm.trace.api.TraceSpan;

public interface ITracingWrapper {
    void start();

    void end();

    void cancel();

    void setTag(String key, String value);

    TraceSpan beginSection(String sectionName);
}
