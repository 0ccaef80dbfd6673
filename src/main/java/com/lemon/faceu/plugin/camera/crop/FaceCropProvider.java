/*
 * When enabled, pads the viewport by a per-device offset from the device's portrait-size table;
 * otherwise, or with no matching entry, it returns null as the base class does.
 */
package com.lemon.faceu.plugin.camera.crop;

import android.graphics.Point;

import com.sollanor.fuport.compatibility.SvrDeviceInfo;

import java.util.Map;

/**
 * 按设备配置的预览尺寸偏移扩展 viewport
 */
public final class FaceCropProvider extends DefaultCropProvider {

    private final boolean enabled;

    public FaceCropProvider(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final int[] computeViewport(RenderParams renderParams) {
        if (enabled) {
            Map<String, Point> info = SvrDeviceInfo.cameraConfig.getPortraitSizes();
            if (info != null) {
                Point p = info.get(renderParams.rotation + "x" + renderParams.scaleMode);
                if (p != null) {
                    // With p = (8, 4), rotation 720 and scaleMode 1280 this yields {-8, -4, 736,
                    // 1288}, padding each side by p.
                    return new int[]{-p.x, -p.y, renderParams.rotation + p.x * 2, renderParams.scaleMode + p.y * 2};
                }
            }
        }

        return null;
    }
}
