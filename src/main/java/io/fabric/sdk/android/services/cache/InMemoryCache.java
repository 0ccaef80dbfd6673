/*
 * Stores the lazily created value in a plain field for the object's lifetime; LazyCache.get
 * decides when setValue runs.
 */
package io.fabric.sdk.android.services.cache;

public final class InMemoryCache<T> extends LazyCache<T> {
    private T value;

    public InMemoryCache() {
        this((byte) 0);
    }

    private InMemoryCache(byte b) {
        super(null);
    }

    @Override
    protected final T getValue() {
        return this.value;
    }

    @Override
    protected final void setValue(T value) {
        this.value = value;
    }
}
