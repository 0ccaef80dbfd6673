/*
 * Draws its shape with one anti-aliased paint that carries both the fill colour and the shadow
 * layer, so alpha and colour filter changes apply to both. The constructor fixes every value.
 * onBoundsChange shrinks the drawing rectangle to leave room for the blur and the offset, and draw
 * fills that rectangle as a circle or a rounded rectangle.
 */
package com.sollanor.fuport.uimodule.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A background of one colour, rounded rectangle or circle, with a blurred shadow around it. The
 * shadow is a paint shadow layer, so the view drawing it needs a software layer.
 */
public final class ShadowDrawable extends Drawable {
    public static final int SHAPE_ROUND = 1;
    public static final int SHAPE_CIRCLE = 2;

    private final int shape;
    private final int shapeRadius;
    private final int shadowRadius;
    private final int offsetX;
    private final int offsetY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    /** The last argument only marks this as the builder's constructor. */
    public ShadowDrawable(int shape, int bgColor, int shapeRadius, int shadowColor, int shadowRadius,
                          int offsetX, int offsetY, byte unused) {
        this.shape = shape;
        this.shapeRadius = shapeRadius;
        this.shadowRadius = shadowRadius;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        paint.setColor(bgColor);
        // The shadow follows the shape drawn with this paint, blurred by shadowRadius and moved by
        // the offsets.
        paint.setShadowLayer(shadowRadius, offsetX, offsetY, shadowColor);
    }

    /**
     * Shifting the shape against the offset keeps the whole shadow inside the bounds. With bounds
     * 0..100, shadowRadius 10 and offsetX 4, the shape spans 6..86 and its shadow spans 0..100.
     */
    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The shape sits inside the bounds, leaving room for the shadow on every side.
        rect.set(bounds.left + shadowRadius - offsetX, bounds.top + shadowRadius - offsetY,
                bounds.right - shadowRadius - offsetX, bounds.bottom - shadowRadius - offsetY);
    }

    @Override
    public void draw(Canvas canvas) {
        if (shape == SHAPE_CIRCLE) {
            // The circle fits the shorter side: an 80 by 60 rectangle gives a radius of 30,
            // centred in the rectangle.
            float radius = Math.min(rect.width(), rect.height()) / 2;
            canvas.drawCircle(rect.centerX(), rect.centerY(), radius, paint);
        } else {
            // Any shape value other than SHAPE_CIRCLE draws the rounded rectangle.
            canvas.drawRoundRect(rect, shapeRadius, shapeRadius, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent, since the shadow fades out around the shape.
        return PixelFormat.TRANSLUCENT;
    }

    public static final class Builder {
        /**
         * The defaults are a rounded rectangle in opaque white; every other value starts at 0.
         */
        public int mShape = SHAPE_ROUND;
        public int mBgColor = 0xFFFFFFFF;
        public int mShapeRadius;
        public int mShadowColor;
        public int mShadowRadius;
        public int mOffsetX;
        public int mOffsetY;
    }
}
