/*
 * Loader callback given a Context; create may throw any checked exception to its caller.
 */
package io.fabric.sdk.android.services.cache;

import android.content.Context;

/**
 * Creates the value on a cache miss. Returning null makes LazyCache throw.
 */
public interface ValueLoader<T> {
    T create(Context context) throws Exception;
}
