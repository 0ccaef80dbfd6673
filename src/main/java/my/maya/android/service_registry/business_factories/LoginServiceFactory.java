/*
 * Returns a fresh LoginServiceImpl per call; ServiceTable keys this factory by LoginStateListener.
 */
package my.maya.android.service_registry.business_factories;

import com.sollanor.fuport.business.login.LoginServiceImpl;

import my.maya.android.sdk.service_seek.ServiceFactory;

public final class LoginServiceFactory implements ServiceFactory {
    @Override
    public final Object create() {
        return new LoginServiceImpl();
    }
}
