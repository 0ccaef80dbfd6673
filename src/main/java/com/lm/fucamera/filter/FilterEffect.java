/*
 * Two questions a preview filter answers: whether it covers the whole frame, and if not, its
 * normalised crop rectangle.
 */
package com.lm.fucamera.filter;

import android.graphics.RectF;

/**
 * A filter the camera core applies to its preview: either over the full frame or over a crop
 * rectangle in normalised (0..1) coordinates.
 */
public interface FilterEffect {
    boolean useFullFrame();

    RectF getCropRect();
}
