/*
 * Progress and enabled state of a named section, as passed to SectionChangeListener.
 */
package com.lemon.faceu.openglfilter.gpuimage.config;

public interface SectionInfo {

    void setSectionProgress(int sectionProgress);

    float getSectionProgress();

    String getSectionName();

    //  当前的section是否启用
    public boolean isSectionEnabled();
}
