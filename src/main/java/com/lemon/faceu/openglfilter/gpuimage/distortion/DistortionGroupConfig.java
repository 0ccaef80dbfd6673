package com.lemon.faceu.openglfilter.gpuimage.distortion;

import java.util.List;

/**
 * 针对一套配置的配置数据
 */
public final class DistortionGroupConfig {

    /**
     * 配置名称
     */
    public String name;

    /**
     * 配置存放路径
     */
    public String path;

    /**
     * 描述了单个变形效果中的控制点信息
     */
    public List<DistortionConfig> distortionConfigs;

    /**
     * 参数名
     */
    public String paramName;
}
