/*
 * Computes the geometry and paint for a circular viewfinder mask. For a given width, a white
 * stroke's inner edge is the circle inscribed in a width-by-width square and its outer edge
 * reaches past that square's corners.
 */
package com.lemon.faceu.plugin.camera.grid;

import android.graphics.Color;
import android.graphics.Paint;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.libcamera.R;
import com.lm.components.utils.DeviceUtils;

public final class GridCircle {

    private static final float SQRT_2 = (float) Math.sqrt(2D);
    public boolean useFullHeight;
    static final int topBarHeight = (int) FuCore.mContext.getResources().getDimension(R.dimen.multi_camera_frag_top_tool_bar_height);

    Paint mPaint;
    float mRadius;
    float width;
    float heightRatio = 1.3333334F;

    public GridCircle() {
        useFullHeight = DeviceUtils.isFullHeightPreview();
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public final void setWidth(float width){
        this.width = width;
        // Example width 1080: the radius is 540 × √2 ≈ 763.7 and the stroke ≈ 447.4, so the inner
        // edge sits at 763.7 − 223.7 = 540, which is half the width.
        mRadius = (this.width / 2) * SQRT_2;
        float strokeWidth = 2 * (mRadius - this.width / 2);
        mPaint.setStrokeWidth(strokeWidth);
    }
}
