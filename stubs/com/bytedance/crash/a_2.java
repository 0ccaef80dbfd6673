// Stand-in for the crash SDK's device info provider type (shortened name): dt gives the device
// fields added to the reports of the crash types it is registered for.
package com.bytedance.crash;

import java.util.Map;

public interface a_2 {
    Map<String, String> dt();
}
