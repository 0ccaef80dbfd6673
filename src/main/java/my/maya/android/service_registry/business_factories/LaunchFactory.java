/*
 * Returns a fresh AppLauncher per call; ServiceTable keys this factory by AppLaunchListener.
 */
package my.maya.android.service_registry.business_factories;

import com.sollanor.fuport.core.launch.AppLauncher;

import my.maya.android.sdk.service_seek.ServiceFactory;

public final class LaunchFactory implements ServiceFactory {
    @Override public final Object create() {
        return new AppLauncher();
    }
}
