// Stand-in for the crash SDK's store of common params added to every report.
package com.bytedance.crash.runtime;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class CrashStore {
    private static final CrashStore INSTANCE = new CrashStore();
    private volatile Map<String, Object> mCommonParams = Collections.emptyMap();

    private CrashStore() {
    }

    public static CrashStore getInstance() {
        return INSTANCE;
    }

    public void setCommonParams(Map<String, Object> params) {
        mCommonParams = Collections.unmodifiableMap(new HashMap<>(params));
    }

    public Map<String, Object> getCommonParams() {
        return mCommonParams;
    }
}
