/*
 * Keeps one tracker per cloud key for the whole process. The tracker is created on the first
 * request for a key, and later requests for that key get the same instance back.
 */
package com.bytedance.ug.cloud;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public final class CloudRegistry {

    private static final Object sLock = new Object();
    private static final Map<String, CloudTrackerImpl> instances = new HashMap<>();

    @NonNull
    public static CloudTracker getInstance(@NonNull CloudOptions options) {
        // The lock makes check-then-put atomic, so concurrent first requests share one tracker.
        // Options from any later call with a known key are ignored.
        synchronized (sLock) {
            // duplicate removal
            if (instances.containsKey(options.cloudKey)) {
                return instances.get(options.cloudKey);
            }

            CloudTrackerImpl tracker = new CloudTrackerImpl(options);
            instances.put(options.cloudKey, tracker);
            return tracker;
        }
    }
}
