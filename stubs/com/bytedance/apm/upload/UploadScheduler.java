// Stand-in for the APM SDK's upload scheduler: remembers the earliest time of the next upload
// after each result.
package com.bytedance.apm.upload;

import android.os.SystemClock;

public final class UploadScheduler {
    public static final class Holder {
        public static final UploadScheduler INSTANCE = new UploadScheduler();
    }

    volatile long nextUploadUptimeMs;

    public void onUploadResult(boolean success, long retryDelayMs) {
        nextUploadUptimeMs = success ? 0 : SystemClock.uptimeMillis() + retryDelayMs;
    }
}
