/*
 * Merges the service maps of a class named packageName + ".ServiceImplTable" into
 * ServiceLocator.registry, constructing it reflectively with three empty HashMaps and reading
 * three declared fields. Each package is merged at most once; a new or earlier success returns
 * true, and any exception returns false.
 */
package my.maya.android.sdk.service_seek;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * loads the specified service impl table
 */
public final class ServiceTableLoader {

    private static final List<String>  loadedTables = new LinkedList<>();
    private static final List<String>  failedTables = new LinkedList<>();

    /**
     * load service table
     */
    public static boolean loadServiceTable(final String packageName) {
        if (failedTables.contains(packageName)) {
            return false;
        }
        // A recorded package returns true without re-reading its table, so repeat lookups cost no
        // reflection.
        if(!loadedTables.contains(packageName)){
            try {
                final String str = packageName + ".ServiceImplTable";
                Class<?> clazz = Class.forName(str);
                // The table class must have a public constructor taking three Maps, and fields
                // with exactly these names, since getDeclaredField ignores inherited fields.
                Constructor<?> constructor = clazz.getConstructor(Map.class, Map.class, Map.class);
                Object newInstance = constructor.newInstance(new HashMap(), new HashMap(), new HashMap());

                Field mNameServiceImplTable = clazz.getDeclaredField("mNameServiceImplTable");
                Field mServiceImplTable = clazz.getDeclaredField("mServiceImplTable");
                Field mInstanceServiceImplTable = clazz.getDeclaredField("mInstanceServiceImplTable");

                mNameServiceImplTable.setAccessible(true);
                mServiceImplTable.setAccessible(true);

                Map nameTable = ((Map<Class<? extends Object>, String>) mNameServiceImplTable.get(newInstance));
                Map implTable = ((Map<Class<? extends Object>, Class<? extends Object>>) mServiceImplTable.get(newInstance));
                Map factoryTable = ((Map<Class<? extends Object>, ServiceFactory>) mInstanceServiceImplTable.get(newInstance));

                // putAll overwrites entries with the same key, so a loaded table can replace
                // ServiceTable's built-in bindings; null or empty maps are skipped.
                if (nameTable != null && !nameTable.isEmpty()) {
                    ServiceLocator.registry.serviceClassNames.putAll(nameTable);
                }
                if (implTable != null && !implTable.isEmpty()) {
                    ServiceLocator.registry.serviceImplClasses.putAll(implTable);
                }
                if (factoryTable != null && !factoryTable.isEmpty()) {
                    ServiceLocator.registry.serviceFactories.putAll(factoryTable);
                }

                // Recorded only after all merges ran; a caught exception leaves the package
                // unrecorded, so the next call tries the reflection again.
                loadedTables.add(packageName);
                return true;
            } catch (Exception e) {
            }
        }else {
            return true;
        }
        return false;
    }

}
