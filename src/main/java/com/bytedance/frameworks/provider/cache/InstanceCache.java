/*
 * Lazily builds one instance per class from a registered factory and keeps it for later lookups.
 * getInstance first reads the instance map without locking, then rechecks under a lock, calls the
 * factory, stores the result and removes the factory so it is not used again.
 */
package com.bytedance.frameworks.provider.cache;

import java.util.concurrent.ConcurrentHashMap;

public final class InstanceCache {

    private static final ConcurrentHashMap<Class, Object> instances =
            new ConcurrentHashMap<Class, Object>();
    private static final ConcurrentHashMap<Class, Factory<?>> factories =
            new ConcurrentHashMap<Class, Factory<?>>();

    public static <T> T getInstance(Class<T> cacheClass) {
        T cachedInstance = (T) instances.get(cacheClass);
        if (cachedInstance == null) {
            synchronized (instances) {
                cachedInstance = (T) instances.get(cacheClass);
                if (cachedInstance == null) {
                    Factory targetFactory = factories.get(cacheClass);
                    // With no cached instance and no factory, getInstance returns null.
                    if (targetFactory != null) {
                        cachedInstance = (T) targetFactory.create();
                        // ConcurrentHashMap rejects null values, so a factory returning null makes
                        // this throw and leaves the factory in place.
                        instances.put(cacheClass, cachedInstance);
                        factories.remove(cacheClass);
                    }
                }
            }
        }
        return cachedInstance;
    }
}
