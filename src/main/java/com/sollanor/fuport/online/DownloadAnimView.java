/*
 * Full-screen view that moves a download icon along a quadratic Bezier curve from a start point,
 * bent toward a control point, to an end point. The constructor starts a 500 ms animation from 0
 * to 1. Each update computes position, alpha and scale into shared fields and invalidates the
 * view, and onDraw paints the bitmap with those values.
 */
package com.sollanor.fuport.online;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.View;

import com.sollanor.fuport.common.bitmap.ScreenInfo;
import com.example.libmusicselect.R;

public final class DownloadAnimView extends View {

    PointF currentPoint;
    ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public final void onAnimationUpdate(ValueAnimator objectAnimator) {
            float curValue = (Float) objectAnimator.getAnimatedValue();
            // u is 1 - t; at t = 0.5 the point is 0.25 start + 0.5 control + 0.25 end.
            float u = 1.0f - curValue;
            // quadratic Bezier curve through start, control and end point
            float x = u * u * startPoint.x + 2.0f * curValue * u * controlPoint.x + curValue * curValue * endPoint.x;
            float y = u * u * startPoint.y + 2.0f * curValue * u * controlPoint.y + curValue * curValue * endPoint.y;
            currentPoint = new PointF(x, y);
            // Alpha grows from 204 (0.8 × 255) at t = 0 through 229 at t = 0.5 to about 255 at t =
            // 1.
            paint.setAlpha((int) ((0.19999999F * curValue + 0.8F) * 255.0F));
            matrix = new Matrix();
            // Scale grows from 0.5 at t = 0 through 0.75 halfway to 1.0 at t = 1.
            float scale = curValue * 0.5F + 0.5F;
            matrix.postScale(scale, scale);
            // Translating after scaling leaves the offset unscaled and puts the bitmap's top-left
            // corner exactly on the curve point.
            matrix.postTranslate(currentPoint.x, currentPoint.y);
            invalidate();
        }
    };
    int id;
    PointF startPoint;
    PointF controlPoint;
    PointF endPoint;
    Paint paint;
    Matrix matrix;
    Bitmap bitmap;

    public DownloadAnimView(Context context, int id, PointF startPoint, PointF controlPoint, PointF endPoint) {
        super(context);
        this.id = id;
        this.startPoint = startPoint;
        this.controlPoint = controlPoint;
        this.endPoint = endPoint;
        paint = new Paint();
        matrix = new Matrix();
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.audio_download_anim_icon);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimator.setTarget(this);
        valueAnimator.addUpdateListener(updateListener);
        valueAnimator.setDuration(500);
        valueAnimator.start();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until the first animation update has set a position.
        if (currentPoint != null) {
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs and measures to the full screen, so curve points anywhere on
        // screen stay visible.
        setMeasuredDimension(ScreenInfo.getScreenWidth(), ScreenInfo.getScreenHeight());
    }
}
