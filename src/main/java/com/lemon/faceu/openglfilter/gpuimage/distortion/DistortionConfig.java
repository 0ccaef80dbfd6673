/*
 * Plain holder for one warp effect's settings: its folder name, shader sources that replace the
 * built-in ones when non-empty, image files to load, and the RepresentParam list that drives the
 * warp steps.
 */
package com.lemon.faceu.openglfilter.gpuimage.distortion;

import java.util.List;

public final class DistortionConfig {

    /**
     * 变形配置文件名
     */
    public String representFileName = "represent.txt";

    /**
     * 配置名称
     */
    public String name;

    /**
     * 模型图路径
     */
    public String maskPath;

    /**
     * 轮廓点路径
     */
    public String landmarkPath;

    /**
     * 渲染使用的VertexShader
     */
    public String vertexShader;

    /**
     * 渲染使用的FrageShader
     */
    public String fragmentShader;

    /**
     * 图片资源
     */
    public List<String> imageNames;

    /**
     * 变形参数
     */
    public List<RepresentParam> representParams;
}
