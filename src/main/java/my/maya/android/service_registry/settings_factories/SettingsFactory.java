/*
 * Returns a fresh SettingsListenerImpl per call; ServiceTable keys this factory by
 * SettingsListener.
 */
package my.maya.android.service_registry.settings_factories;

import com.sollanor.fuport.setting.SettingsListenerImpl;

import my.maya.android.sdk.service_seek.ServiceFactory;

public final class SettingsFactory implements ServiceFactory {
    @Override public final Object create() {
        return new SettingsListenerImpl();
    }
}
