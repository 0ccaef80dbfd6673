/*
 * Creates a new RemoteSettingsAbServiceImpl on each create call; ServiceTable registers this
 * factory under AbServiceContract.
 */
package my.maya.android.service_registry.business_factories;

import com.sollanor.fuport.business.remotesettings.RemoteSettingsAbServiceImpl;

import my.maya.android.sdk.service_seek.ServiceFactory;

public final class RemoteSettingsFactory implements ServiceFactory {
    @Override
    public final Object create() {
        return new RemoteSettingsAbServiceImpl();
    }
}
