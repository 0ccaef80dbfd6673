/*
 * Caches one value per instance: get returns the stored value, or on first use creates it with the
 * loader and stores it through the subclass's setValue. Because get is synchronized, concurrent
 * first calls create the value only once.
 */
package io.fabric.sdk.android.services.cache;

import android.content.Context;

public abstract class LazyCache<T> implements ValueCache<T> {
    private final ValueCache<T> delegate = null;

    public LazyCache(ValueCache<T> delegate) {
    }

    protected abstract T getValue();

    protected abstract void setValue(T t);

    @Override
    public final synchronized T get(Context context, ValueLoader<T> loader) throws Exception {
        T value;
        value = getValue();
        if (value == null) {
            if (this.delegate != null) {
                value = this.delegate.get(context, loader);
            } else {
                value = loader.create(context);
            }
            // A null result throws before anything is stored, so the next call tries the loader
            // again.
            if (value == null) {
                throw new NullPointerException();
            }
            setValue(value);
        }
        return value;
    }
}
