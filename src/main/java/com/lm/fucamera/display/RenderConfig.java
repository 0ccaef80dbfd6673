package com.lm.fucamera.display;

import com.lm.fucamera.render.FrameRender;

/**
 * Supplies the frame render and computes the viewport for a given surface.
 */
public interface RenderConfig {
    /**
     * 获取渲染render
     *
     * @return render
     */
    FrameRender getFrameRender();

    /**
     * 计算viewport大小
     *
     * @param params 入参
     * @return viewport
     */
    int[] computeViewport(RenderParams params);

    /** viewport相关的入参 */
    final class RenderParams {
        /** surface宽度 */
        public int surfaceWidth;
        /** surface高度 */
        public int surfaceHeight;
        /**
         * Rotation, scale mode and mirroring are passed to computeViewport unchanged; their
         * meaning is defined by the implementation.
         */
        public int rotation;
        public int scaleMode;
        public boolean isMirrored;
    }
}
