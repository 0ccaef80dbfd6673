// Stand-in for the vendor service locator: finds a service's implementation with
// java.util.ServiceLoader (META-INF/services) and keeps one instance per interface; null when
// none is registered.
package com.bytedance.news.common.service.manager;

import java.util.Iterator;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceManager {
    private static final ConcurrentHashMap<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    private ServiceManager() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        Object service = SERVICES.get(clazz);
        if (service == null) {
            Iterator<T> it = ServiceLoader.load(clazz, clazz.getClassLoader()).iterator();
            if (it.hasNext()) {
                Object found = it.next();
                service = SERVICES.putIfAbsent(clazz, found);
                if (service == null) {
                    service = found;
                }
            }
        }
        return (T) service;
    }
}
