/*
 * Returns a fresh SendTimeFactoryImpl per call; ServiceTable keys this factory by ControlProvider.
 */
package my.maya.android.service_registry.business_factories;

import com.sollanor.fuport.editor.SendTimeFactoryImpl;

import my.maya.android.sdk.service_seek.ServiceFactory;

public final class SendTimeServiceFactory implements ServiceFactory {
    @Override public final Object create() {
        return new SendTimeFactoryImpl();
    }
}
