/*
 * Base RenderConfig that supplies no viewport and no frame render, returning null for both;
 * subclasses can override only computeViewport.
 */
package com.lemon.faceu.plugin.camera.crop;

import com.lm.fucamera.display.RenderConfig;
import com.lm.fucamera.render.FrameRender;

public class DefaultCropProvider implements RenderConfig {

    @Override
    public int[] computeViewport(RenderParams renderParams) {
        return null;
    }

    @Override
    public final FrameRender getFrameRender() {
        return null;
    }
}
