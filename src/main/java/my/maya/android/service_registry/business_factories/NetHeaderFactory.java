package my.maya.android.service_registry.business_factories;

import com.sollanor.fuport.core.launch.applog.NetHeaderProvider;

import my.maya.android.sdk.service_seek.ServiceFactory;

/**
 * Returns a fresh NetHeaderProvider per call (a host network service; the app's own ServiceTable
 * registers none, so the app sends through its TTNet stack).
 */
public final class NetHeaderFactory implements ServiceFactory {
    @Override public final Object create() {
        return new NetHeaderProvider();
    }
}
