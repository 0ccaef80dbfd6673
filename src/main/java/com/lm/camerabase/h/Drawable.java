/*
 * Call init() on a GL thread before draw; setProjectionMatrix applies to later draws, and destroy
 * comes from Lifecycle.
 */
package com.lm.camerabase.h;

import com.lm.camerabase.pool.Lifecycle;

/**
 * A GL program that draws a source into the bound frame buffer, its texture coordinates taken
 * through a 4x4 matrix.
 */
public interface Drawable extends Lifecycle {
    void init();

    void setProjectionMatrix(float[] matrix);

    void draw(Object source);
}
