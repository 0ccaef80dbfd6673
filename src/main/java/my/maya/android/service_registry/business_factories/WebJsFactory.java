/*
 * Creates a new JsBridgeServiceImpl on each create call; ServiceTable registers this factory under
 * JsBridgeService.
 */
package my.maya.android.service_registry.business_factories;

import com.sollanor.fuport.business.web.webjs.bridge.JsBridgeServiceImpl;

import my.maya.android.sdk.service_seek.ServiceFactory;

public final class WebJsFactory implements ServiceFactory {
    @Override
    public final Object create() {
        return new JsBridgeServiceImpl();
    }
}
