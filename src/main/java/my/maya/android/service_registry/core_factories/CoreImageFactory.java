/*
 * Returns a fresh SettingsServiceImpl per call; ServiceTable keys this factory by
 * ISettingsService.
 */
package my.maya.android.service_registry.core_factories;

import com.sollanor.fuport.serviceimpl.SettingsServiceImpl;

import my.maya.android.sdk.service_seek.ServiceFactory;

public final class CoreImageFactory implements ServiceFactory {
    @Override
    public final Object create() {
        return new SettingsServiceImpl();
    }
}
