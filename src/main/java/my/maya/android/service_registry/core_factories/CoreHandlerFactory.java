package my.maya.android.service_registry.core_factories;

import com.sollanor.fuport.core.MainLifecycleService;

import my.maya.android.sdk.service_seek.ServiceFactory;

/**
 * Returns a fresh MainLifecycleService on every call; ServiceLocator.getService caches it.
 */
public final class CoreHandlerFactory implements ServiceFactory {
    @Override
    public final Object create() {
        return new MainLifecycleService();
    }
}
