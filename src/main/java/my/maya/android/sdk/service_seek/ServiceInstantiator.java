/*
 * Creates service implementation objects by reflection from a ServiceTable's impl-class and
 * class-name maps. instantiate picks the class, and getParameterTypes derives the constructor
 * signature from the arguments. Every reflective failure is swallowed and yields null, which
 * ServiceLocator reads as not found.
 */
package my.maya.android.sdk.service_seek;

import my.maya.android.service_registry.ServiceTable;

/**
 * instantiates a service implementation found in a ServiceTable by reflection
 */
final class ServiceInstantiator {
    ServiceTable table;

    ServiceInstantiator(final ServiceTable serviceTable) {
        this.table = serviceTable;
    }

    /**
     * Maps each boxed wrapper to its primitive so getConstructor matches constructors declared
     * with primitives; e.g. args (5, true, "x") give (int, boolean, String). Other arguments keep
     * their exact runtime class, so a constructor declared with a supertype parameter is not
     * found.
     */
    private static Class<?>[] getParameterTypes(Object... args) {
        Class<?>[] classes = new Class[args.length];
        int i = 0;
        while (i < args.length) {
            if (args[i].getClass() == Integer.class) {
                classes[i] = Integer.TYPE;
            } else if (args[i].getClass() == Boolean.class) {
                classes[i] = Boolean.TYPE;
            } else if (args[i].getClass() == Byte.class) {
                classes[i] = Byte.TYPE;
            } else if (args[i].getClass() == Short.class) {
                classes[i] = Short.TYPE;
            } else if (args[i].getClass() == Long.class) {
                classes[i] = Long.TYPE;
            } else if (args[i].getClass() == Double.class) {
                classes[i] = Double.TYPE;
            } else if (args[i].getClass() == Float.class) {
                classes[i] = Float.TYPE;
            } else {
                classes[i] = args[i].getClass();
            }
            i++;
        }
        return classes;
    }

    final <T> T instantiate(Class service, Object... params) {
        T t = null;
        Class<? extends Object> implClass = table.serviceImplClasses.get(service);
        // A registered Class takes precedence over a class name; with neither registered, the
        // result is null right away.
        if (implClass == null) {
            String localImplClass = (String) table.serviceClassNames.get(service);
            if (localImplClass != null && !localImplClass.isEmpty()) {
                try {
                    implClass = Class.forName(localImplClass);
                } catch (Throwable th) {
                }
            } else {
                return null;
            }
        }
        try {
            if (params != null && params.length > 0) {
                t = (T) implClass.getConstructor(getParameterTypes(params)).newInstance(params);
            } else {
                t = (T) implClass.newInstance();
            }
        } catch (Throwable throwable) {
        }
        return t;
    }
}
