package my.maya.android.service_registry.business_factories;

import com.sollanor.fuport.business.remotesettings.RemoteSettingsService;

import my.maya.android.sdk.service_seek.ServiceFactory;

/**
 * Returns a fresh RemoteSettingsService per call; keyed by IRemoteSettingService in ServiceTable.
 */
public final class RemoteSettingsServiceFactory implements ServiceFactory {
    @Override
    public final Object create() {
        return new RemoteSettingsService();
    }
}
