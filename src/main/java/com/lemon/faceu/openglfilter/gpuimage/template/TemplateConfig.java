package com.lemon.faceu.openglfilter.gpuimage.template;

import android.graphics.PointF;

import java.util.List;

/**
 * A face template effect's parameters ("params" file of effect type 5): one item per template
 * face, with its resource image and the landmark mapping that places it.
 */
public final class TemplateConfig {
    public static final class TemplateItem {
        public String resName;
        public int[] vertexIdx;
        public int[] facePointKeys;
        public PointF[] facePointValues;
        public int[] scaleIdx;
        public int[] baselineIdx;
        public PointF[] fakePosScaleRatios;
    }

    public List<TemplateItem> items;
    public String tips;
}
