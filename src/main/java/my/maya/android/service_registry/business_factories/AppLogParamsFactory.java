/*
 * Creates a new AppLogParamsProvider per create call; ServiceTable registers this factory under
 * AppLogService.
 */
package my.maya.android.service_registry.business_factories;

import com.sollanor.fuport.core.launch.applog.AppLogParamsProvider;

import my.maya.android.sdk.service_seek.ServiceFactory;

public final class AppLogParamsFactory implements ServiceFactory {
    @Override public final Object create() {
        return new AppLogParamsProvider();
    }
}
