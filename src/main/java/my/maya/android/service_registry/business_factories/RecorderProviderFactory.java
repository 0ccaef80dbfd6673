/*
 * Returns a fresh RecorderFactoryImpl per call; ServiceTable keys this factory by RecorderFactory.
 */
package my.maya.android.service_registry.business_factories;

import com.sollanor.fuport.editor.RecorderFactoryImpl;

import my.maya.android.sdk.service_seek.ServiceFactory;

public final class RecorderProviderFactory implements ServiceFactory {
    @Override public final Object create() {
        return new RecorderFactoryImpl();
    }
}
