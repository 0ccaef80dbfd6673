/*
 * Creates a new LoginEventServiceImpl on each create call; ServiceTable registers this factory
 * under LoginListener.
 */
package my.maya.android.service_registry.business_factories;

import com.sollanor.fuport.business.login.LoginEventServiceImpl;

import my.maya.android.sdk.service_seek.ServiceFactory;

public final class LoginEventServiceFactory implements ServiceFactory {
    @Override
    public final Object create() {
        return new LoginEventServiceImpl();
    }
}
