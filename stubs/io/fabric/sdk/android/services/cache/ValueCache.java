// Stand-in for Fabric's ValueCache (io.fabric.sdk.android:fabric, not served).
package io.fabric.sdk.android.services.cache;

import android.content.Context;

public interface ValueCache<T> {
    T get(Context context, ValueLoader<T> loader) throws Exception;
}
