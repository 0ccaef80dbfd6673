/*
 * Polls the common params on the handler and stores the first non-empty map in CrashStore, then
 * stops. A null or empty map, or a throw from getCommonParams (which leaves the map null),
 * re-posts the task after retryDelay.
 */
package com.bytedance.crash.task;

import android.content.Context;
import android.os.Handler;

import com.bytedance.crash.CrashSdk;
import com.bytedance.crash.runtime.CrashStore;
import com.bytedance.crash.runtime.MapUtils;

import java.util.Map;

public final class PendingCrashTask extends ScheduledTask {
    private Context mContext;

    PendingCrashTask(Handler handler, Context context) {
        super(handler, 0, 15 * 1000);
        mContext = context;
    }

    @Override
    public final void run() {
        Map<String, Object> allPending = null;
        try {
            allPending = CrashSdk.config.commonParams.getCommonParams();
        } catch (Throwable t) {
            //Don't throw.
        }

        try {
            if (allPending != null && !MapUtils.isEmpty(allPending)) {
                // A throw while storing is swallowed without a re-post, so a failed store ends the
                // polling.
                CrashStore.getInstance().setCommonParams(allPending);
            } else {
                postWithDelay(retryDelay);
            }
        } catch (Throwable t) {
            // Don't throw.
        }
    }
}
