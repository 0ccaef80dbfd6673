/*
 * Tip overlay that registers two bundled tip images and uses the current frame's detected face
 * count, with a fixed order of five zeros.
 */
package com.lemon.faceu.openglfilter.gpuimage.tips;

public final class CloneFaceTips extends TipsBase {

    public CloneFaceTips() {
        addAssetPath("clone_face_tips1.png");
        addAssetPath("clone_face_tips2.png");
    }

    static final int[] defaultOrder = new int[]{0, 0, 0, 0, 0};
    @Override
    protected final int getFaceCount() {
        return frameData.faceCount;
    }

    @Override
    protected final int[] getOrder() {
        return defaultOrder;
    }
}
