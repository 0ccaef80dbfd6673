/*
 * Configuration for the mask blend filter: a list of per-face mask items, each pairing
 * landmark-based mesh indices and offsets with a mask image name, plus a tips string.
 */
package com.lemon.faceu.openglfilter.gpuimage.mask;

import android.graphics.PointF;

import com.lemon.faceu.openglfilter.gpuimage.config.FilterBase;

import java.util.List;

public final class MaskConfig extends FilterBase {
    public static final class MaskItem {
        // 线性计算所需要的两个基准点
        public int anchorIndices[];

        // 需要从中构造多边形进行绘制的点
        public int pointIndices[];

        // 需要进行旋转的点
        public int sourceIndices[];

        // 基于anchorIndices[0]与anchorIndices[1]的offset
        public PointF offsets[];

        // 辅助index
        public int extraIndices[];

        // 辅助offset
        public PointF extraOffsets[];

        public String resourceName;
    }

    /**
     * Item i is drawn on the i-th detected face, so the list length caps how many faces get a
     * mask.
     */
    public List<MaskItem> items;

    public String tips;

}
