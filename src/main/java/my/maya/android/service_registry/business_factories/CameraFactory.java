/*
 * Returns a fresh CameraRatioService per call; ServiceTable keys this factory by
 * CameraRatioListener.
 */
package my.maya.android.service_registry.business_factories;

import com.sollanor.fuport.core.camera.CameraRatioService;

import my.maya.android.sdk.service_seek.ServiceFactory;

public final class CameraFactory implements ServiceFactory {
    @Override
    public final Object create() {
        return new CameraRatioService();
    }
}
