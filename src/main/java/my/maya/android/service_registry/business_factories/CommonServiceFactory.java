/*
 * Returns a fresh CommonServiceImpl per call; ServiceTable keys this factory by
 * CommonServiceContract.
 */
package my.maya.android.service_registry.business_factories;

import com.sollanor.fuport.service.CommonServiceImpl;

import my.maya.android.sdk.service_seek.ServiceFactory;

public final class CommonServiceFactory implements ServiceFactory {
    @Override
    public final Object create() {
        return new CommonServiceImpl();
    }
}
