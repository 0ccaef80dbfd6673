/*
 * Resolves a service interface to a shared instance in a fixed order: the cache, a registered
 * factory, reflective instantiation from the registry, and finally loading the interface package's
 * ServiceImplTable and retrying. All entry points synchronize on the class, so lookups and cache
 * writes are serialized.
 */
package my.maya.android.sdk.service_seek;

import java.util.HashMap;
import java.util.Map;

import my.maya.android.service_registry.ServiceTable;

public final class ServiceLocator {
    private static Map<Class<?>, Object> serviceCache;
    static ServiceTable registry;
    private static ServiceInstantiator instantiator;

    static {
        registry = new ServiceTable(new HashMap(), new HashMap(), new HashMap());
        serviceCache = new HashMap();
        instantiator = new ServiceInstantiator(registry);

    }

    public static synchronized <T> T getService(Class<T> clazz) {
        if (serviceCache.containsKey(clazz)) {
            return (T) serviceCache.get(clazz);
        }
        T service = getServiceUncached(clazz);
        if (service != null) {
            // Null results are not cached, so a failed lookup is retried in full on the next call.
            serviceCache.put(clazz, service);
        }
        return service;
    }

    public static synchronized <T> T getServiceUncached(Class<T> clazz) {
        T service = null;
        ServiceFactory<T> mServiceFactory = (ServiceFactory)instantiator.table.serviceFactories.get(clazz);
        if (mServiceFactory != null) {
            service = mServiceFactory.create();
        }
        if (service == null) {
            return loadService(clazz);
        }
        return service;
    }

    private static synchronized <T> T loadService(Class<T> clazz) {
        T instantiate = instantiator.instantiate(clazz, new Object[0]);
        if (instantiate == null){
            // A service in package a.b triggers loading a.b.ServiceImplTable; the retry reads only
            // impl classes and names, not newly merged factories.
            String packageName = clazz.getPackage().getName();
            boolean  result = ServiceTableLoader.loadServiceTable(packageName);
            if (result){
                return  instantiator.instantiate(clazz);
            }else {
                return null;
            }
        }
        return instantiate;
    }
}
