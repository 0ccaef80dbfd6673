/*
 * Creates a new CallbackRegistryImpl on each create call; ServiceTable registers it under
 * CallbackRegistrar.
 */
package my.maya.android.service_registry.business_factories;

import com.android.maya_faceu_android.callback.CallbackRegistryImpl;

import my.maya.android.sdk.service_seek.ServiceFactory;

public final class AppFactory implements ServiceFactory {
    @Override
    public final Object create() {
        return new CallbackRegistryImpl();
    }
}
