// Stand-in for the crash SDK's config params type (shortened name): what the host app hands the
// SDK for its reports (device and session ids, common params bG, and the lists dv and du).
package com.bytedance.crash;

import java.util.List;
import java.util.Map;

public interface e_2 {
    String getDeviceId();

    String getSessionId();

    Map<String, Object> bG();

    List<String> dv();

    Map<String, Integer> du();
}
