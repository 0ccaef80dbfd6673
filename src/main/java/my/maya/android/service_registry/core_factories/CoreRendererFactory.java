/*
 * Returns a fresh WebJsBridgeImpl per call; ServiceTable keys this factory by WebJsBridge.
 */
package my.maya.android.service_registry.core_factories;

import com.sollanor.fuport.serviceimpl.WebJsBridgeImpl;

import my.maya.android.sdk.service_seek.ServiceFactory;

public final class CoreRendererFactory implements ServiceFactory {
    @Override
    public final Object create() {
        return new WebJsBridgeImpl();
    }
}
