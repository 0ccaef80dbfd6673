/*
 * Lets callers switch a section group on or off and register filter classes for special handling.
 */
package com.lemon.faceu.openglfilter.gpuimage.filter;

import com.lemon.faceu.openglfilter.gpuimage.config.GPUImageFilter;

/**
 * 对MultiSectionGroup2进行开关控制
 */
public interface MultiSectionControl {

    void setGroupEnable(boolean enable);

    void addFilterClass(Class<? extends GPUImageFilter> clazz);
}
