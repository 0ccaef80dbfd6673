// Stand-in for the A/B experiment SDK's listener: told the experiment (vid) of each key and the
// expiry of each vid after new experiment values are saved.
package com.bytedance.dataplatform;

import java.util.Map;

public interface ExperimentListener {
    void onExperimentUpdated(Map<String, String> vidByKey, Map<String, Long> expiryByVid);
}
