/*
 * Tip overlay with two bundled tip images that always reports two faces and the fixed order {1,
 * 0}.
 */
package com.lemon.faceu.openglfilter.gpuimage.tips;

public final class TwoPeopleSwitchTips extends TipsBase {

    public TwoPeopleSwitchTips() {
        addAssetPath("two_people_switch_tips1.png");
        addAssetPath("two_people_switch_tips2.png");
    }

    static final int[] defaultOrder = new int[]{1, 0};

    @Override
    protected final int[] getOrder() {
        return defaultOrder;
    }

    @Override
    protected final int getFaceCount() {
        return 2;
    }
}
