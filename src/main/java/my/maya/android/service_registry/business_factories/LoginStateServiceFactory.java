/*
 * Creates a new LoginStateServiceImpl on each create call; ServiceTable registers it under
 * LoginActionListener.
 */
package my.maya.android.service_registry.business_factories;

import com.sollanor.fuport.business.login.LoginStateServiceImpl;

import my.maya.android.sdk.service_seek.ServiceFactory;

public final class LoginStateServiceFactory implements ServiceFactory {
    @Override
    public final Object create() {
        return new LoginStateServiceImpl();
    }
}
