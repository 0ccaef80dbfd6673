/*
 * Callback contract: implementers report their filter's id and type and accept a new strength.
 */
package com.lemon.faceu.plugin.camera.middleware;

/**
 * What the filter level store asks of the effect whose level it keeps: which filter it is (id and
 * type) and to take a new strength.
 */
public interface FilterLevelCallback {
    void setStrength(int strength);

    String getFilterId();

    int getType();
}
