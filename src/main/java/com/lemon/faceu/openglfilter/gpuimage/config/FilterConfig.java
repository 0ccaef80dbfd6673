/*
 * A filter exposes a settable strength plus the id and type it reports back.
 */
package com.lemon.faceu.openglfilter.gpuimage.config;

/**
 * A filter whose strength the user sets, with the id and type it was made from.
 */
public interface FilterConfig {

    /** strength is 0..100. */
    void setStrength(int strength);

    String getFilterId();

    int getType();
}
