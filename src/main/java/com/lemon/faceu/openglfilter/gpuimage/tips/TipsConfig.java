/*
 * Configuration for a tip filter: tip images, fragment shader, per-uniform face point steps, angle
 * uniform count, tip text and an optional source image path.
 */
package com.lemon.faceu.openglfilter.gpuimage.tips;

import com.lemon.faceu.openglfilter.gpuimage.config.FilterBase;

import java.util.List;

public final class TipsConfig extends FilterBase {
    /** 显示的提示图片 */
    public String[] tipImages;
    /** 片段着色器脚本 */
    public String fragmentShader;
    /** 步骤列表 */
    public List<Step> steps;
    public int tipsType;
    /** 着色器中所需角度个数 */
    public int angleCount;
    /** 提示信息文字 */
    public String tips;
    /** 提示图片名称 */
    public String imagePath;

    /**
     * Chooses which face's landmark point feeds the matching location uniform.
     */
    public static final class Step {
        /** 需要使用第几个人脸 */
        public int faceIndex;
        /** 使用人脸的哪个点 */
        public int pointIndex;
    }
}
