/*
 * Creates a new SplashAdServiceImpl on each create call; ServiceTable registers this factory under
 * SplashAdService.
 */
package my.maya.android.service_registry.business_factories;

import com.sollanor.fuport.business.splash.SplashAdServiceImpl;

import my.maya.android.sdk.service_seek.ServiceFactory;

public final class DesignFactory implements ServiceFactory {
    @Override
    public final Object create() {
        return new SplashAdServiceImpl();
    }
}
