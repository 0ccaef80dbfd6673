// Stand-in for the APM SDK's common params provider (shortened name): the params added to each
// report (bG) and the session id.
package com.bytedance.apm.core;

import java.util.Map;

public interface b {
    Map<String, String> bG();

    String getSessionId();
}
