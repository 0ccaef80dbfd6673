/*
 * Returns a fresh ReportServiceImpl per call; ServiceTable keys this factory by ReportListener.
 */
package my.maya.android.service_registry.business_factories;

import com.sollanor.fuport.editor.ReportServiceImpl;

import my.maya.android.sdk.service_seek.ServiceFactory;

public final class ReportServiceFactory implements ServiceFactory {
    @Override public final Object create() {
        return new ReportServiceImpl();
    }
}
