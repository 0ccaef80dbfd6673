/*
 * Creates a new PublishShareServiceImpl on each create call; ServiceTable registers it under
 * PublishShareContract.
 */
package my.maya.android.service_registry.business_factories;

import com.sollanor.fuport.business.decorate.PublishShareServiceImpl;

import my.maya.android.sdk.service_seek.ServiceFactory;

public final class DecorateFactory implements ServiceFactory {
    @Override
    public final Object create() {
        return new PublishShareServiceImpl();
    }
}
