/*
 * Each method allocates a new ARGB_8888 bitmap, draws on it through a Canvas with an anti-aliased
 * Paint, and returns it; no input bitmap is changed. createGridBitmap tiles circles, and
 * createCircleBitmap layers fill, shadow and ring in one square. composeWithCircleMask paints the
 * source through a BitmapShader, so only a disc of it shows.
 */
package com.lm.components.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Bitmaps for the round grid styles: one circle per grid cell (the part of each cell the video
 * shows through), a round layer with an optional ring, and a picture cut to a circle.
 */
public final class BitmapComposeUtils {

    /** Where the circle goes in {@link #composeWithCircleMask}: the middle of the picture. */
    public static final class Placement {
    }

    private BitmapComposeUtils() {
    }

    /** Transparent bitmap with an opaque white circle centred in each of columns x rows cells. */
    public static Bitmap createGridBitmap(int columns, int rows, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // Float division keeps the cells even: a width of 1080 over 3 columns gives 360 per cell.
        float cellWidth = width / (float) columns;
        float cellHeight = height / (float) rows;
        // Half of the smaller cell side, so each circle touches its cell only along the shorter
        // side: 360 x 640 cells give a radius of 180, with gaps above and below.
        float radius = Math.min(cellWidth, cellHeight) / 2;
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                // Cell centres: for column 1 of 360-wide cells, the centre x is 360 + 180 = 540.
                canvas.drawCircle(cellWidth * column + cellWidth / 2, cellHeight * row + cellHeight / 2, radius, paint);
            }
        }
        return bitmap;
    }

    /**
     * A size x size bitmap with a circle filling it: fillColor inside (0 leaves it clear), an
     * optional shadow, and a ring of borderWidth in borderColor along the edge.
     */
    public static Bitmap createCircleBitmap(int size, int fillColor, int shadowRadius, int shadowColor,
                                            int borderWidth, int borderColor) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // size / 2f keeps odd sizes exact: 101 gives a centre of 50.5.
        float center = size / 2f;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (shadowRadius > 0) {
            // The shadow is set on the shared paint, so the fill and the ring both cast it.
            paint.setShadowLayer(shadowRadius, 0, 0, shadowColor);
        }
        if (fillColor != 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColor);
            // The radius shrinks by shadowRadius to keep the shadow inside the bitmap: size 100
            // with a shadow of 4 gives a radius of 46.
            canvas.drawCircle(center, center, center - shadowRadius, paint);
        }
        if (borderWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            paint.setColor(borderColor);
            // A stroke is centred on its path, so half the width comes off to keep the ring
            // inside: size 100, shadow 4 and border 6 give a radius of 43, so the stroke spans 40
            // to 46.
            canvas.drawCircle(center, center, center - shadowRadius - borderWidth / 2f, paint);
        }
        return bitmap;
    }

    /** A copy of source, clear outside the circle of radius around its middle. */
    public static Bitmap composeWithCircleMask(Bitmap source, Placement placement, int radius) {
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP repeats the edge pixels beyond the source bounds; they show only when the radius
        // exceeds half the picture.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The shader maps source pixels to the same positions, so the disc shows the source's own
        // middle and everything outside it stays transparent.
        canvas.drawCircle(source.getWidth() / 2f, source.getHeight() / 2f, radius, paint);
        return bitmap;
    }
}
