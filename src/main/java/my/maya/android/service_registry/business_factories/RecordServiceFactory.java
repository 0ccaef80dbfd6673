/*
 * Returns a fresh RecordServiceImpl per call; ServiceTable keys this factory by TrackingMarker.
 */
package my.maya.android.service_registry.business_factories;

import com.sollanor.fuport.service.RecordServiceImpl;

import my.maya.android.sdk.service_seek.ServiceFactory;

public final class RecordServiceFactory implements ServiceFactory {
    @Override public final Object create() {
        return new RecordServiceImpl();
    }
}
