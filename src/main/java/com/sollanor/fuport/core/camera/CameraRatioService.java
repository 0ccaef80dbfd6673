/*
 * Registered through ServiceImpl as the CameraRatioListener implementation; it only stores the
 * ratio it is given, and the ratio is -1 until the first call.
 */
package com.sollanor.fuport.core.camera;

import my.maya.android.sdk.service_annotation.ServiceImpl;
import my.maya.android.sdk.service_common.contracts.CameraRatioListener;

@ServiceImpl(CameraRatioListener.class)
public final class CameraRatioService implements CameraRatioListener {
    private int cameraRatio = -1;

    @Override
    public final void setCameraRatio(int ratio) {
        this.cameraRatio = ratio;
    }
}
