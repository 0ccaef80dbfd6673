/*
 * Turns a bitmap into a square avatar with rounded corners and a coloured border. It paints an
 * opaque rounded-rectangle mask, draws the source over it with SRC_IN so only pixels inside the
 * mask remain, then strokes the same rounded outline in the configured colour and width.
 */
package com.ss.android.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class RoundStrokenAvatarMaker implements AvatarLoader.AvatarMaker {
    @Override
    public Bitmap makeAvatar(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(mSize, mSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawARGB(0, 0, 0, 0);
        // The whole source is stretched into the mSize square, so a non-square source loses its
        // aspect ratio.
        Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        Rect destRect = new Rect(0, 0, mSize, mSize);
        RectF rectF = new RectF(destRect);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);

        canvas.drawRoundRect(rectF, mCorner, mCorner, paint);
        // SRC_IN keeps source pixels only where the mask just drawn has alpha, which is why the
        // mask must be drawn first.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bitmap, srcRect, destRect, paint);

        paint.setColor(mStrokenColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(mStrokenWidth);
        canvas.drawRoundRect(rectF, mCorner, mCorner, paint);
        return output;
    }

    private int mCorner;
    private int mSize;
    private int mStrokenWidth;
    private int mStrokenColor;

    public RoundStrokenAvatarMaker(int corner, int size, int strokenWidth, int strokenColor) {
        mCorner = corner;
        mSize = size;
        mStrokenWidth = strokenWidth;
        mStrokenColor = strokenColor;
    }
}
