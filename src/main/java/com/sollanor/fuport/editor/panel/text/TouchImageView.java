/*
 * Draws a bitmap through a matrix and answers geometric questions about where that bitmap lies on
 * screen. translate accumulates moves in baseMatrix and copies the result into imageMatrix, which
 * onDraw uses. The corner, centre, scale-range and hit-test helpers map bitmap corners through
 * baseMatrix using the stored bitmap width and height, so setBitmap must run before any of them.
 * The static helpers measure the distance and angle between the first two pointers of a
 * multi-touch MotionEvent.
 */
package com.sollanor.fuport.editor.panel.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.sollanor.fuport.common.bitmap.ScreenInfo;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class TouchImageView extends AppCompatImageView {

    Picture picture;
    Bitmap mBitmap;
    float downX = 0, downY = 0;
    PointF midPoint = new PointF();
    float scale = 1.0f;
    float rotation = 0.f;

    /**
     * Matrix used for drawing; translate overwrites it with baseMatrix, so any other change made
     * to it is lost on the next move.
     */
    Matrix imageMatrix = new Matrix();
    Matrix baseMatrix = new Matrix();
    Matrix savedMatrix = new Matrix();

    int mode = 0;
    boolean dragging = false;
    boolean touchable = false;
    int mWidth;
    int mHeight;
    int viewWidth;
    int screenHeight;
    int limit;

    OnTouchClickListener clickListener;

    public TouchImageView(Context context) {
        super(context);
        screenWidth = ScreenInfo.getDisplayMetrics().widthPixels;
        // The bitmap size stays 0 until setBitmap; every geometry helper scales by these values.
        mWidth = 0;
        mHeight = 0;
        viewWidth = ScreenInfo.getDisplayMetrics().widthPixels;
        minScale = 0.75f;
    }

    public TouchImageView(Context context, AttributeSet attrs) {

        super(context, attrs);
        screenWidth = ScreenInfo.getDisplayMetrics().widthPixels;
        mWidth = 0;
        mHeight = 0;
        viewWidth = ScreenInfo.getDisplayMetrics().widthPixels;
        minScale = 0.75f;
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        screenWidth = ScreenInfo.getDisplayMetrics().widthPixels;
        mWidth = 0;
        mHeight = 0;
        viewWidth = ScreenInfo.getDisplayMetrics().widthPixels;
        minScale = 0.75f;

    }

    public void setTouchAble(boolean bool) {
        touchable = bool;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();

        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, imageMatrix, null);
        }
        canvas.restore();
    }

    public int getBitmapHeight() {
        // Requires setBitmap to have been called first.
        return mBitmap.getHeight();
    }

    /**
     * The bitmap must be non-null because its size is read at once; the matrices are not reset, so
     * a new bitmap keeps the current position.
     */
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mWidth = this.mBitmap.getWidth();
        mHeight = this.mBitmap.getHeight();
        invalidate();
    }


    public final void translate(float x, float y) {
        // postTranslate adds to the existing offset, so successive calls accumulate.
        baseMatrix.postTranslate(x, y);
        imageMatrix.set(baseMatrix);
        invalidate();
    }

    // 点击事件，判断点是否在矩形里面
    final boolean containsPoint(float x, float y) {
        // Hit-tests the bitmap quad after enlarging it by 50 dp in width and height around its
        // centre. Corners are mapped as x' = f[0]*x + f[1]*y + f[2] and y' = f[3]*x + f[4]*y +
        // f[5]. For example, an on-screen width of 300 px with a 150 px adjustment gives sx = 1.5,
        // i.e. 450 px. This needs a bitmap with a non-zero size, since width and height are
        // divisors here.
        final float ADJUST = DisplayUtils.dpToPx(50);

        // 获取四个顶点
        float[] f = new float[9];
        baseMatrix.getValues(f);
        // 获取四个顶点坐标
        float x1 = f[0] * 0 + f[1] * 0 + f[2];
        float y1 = f[3] * 0 + f[4] * 0 + f[5];

        float x2 = f[0] * mWidth + f[1] * 0 + f[2];
        float y2 = f[3] * mWidth + f[4] * 0 + f[5];

        float x3 = f[0] * 0 + f[1] * mHeight + f[2];
        float y3 = f[3] * 0 + f[4] * mHeight + f[5];

        float x4;
        float y4;

        float width = (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
        float height = (float) Math.sqrt((x1 - x3) * (x1 - x3) + (y1 - y3) * (y1 - y3));


        Matrix touchMatrix = new Matrix();
        touchMatrix.set(imageMatrix);

        float sx = (width + ADJUST) / width;

        float sy = (height + ADJUST) / height;

        touchMatrix.postScale(sx, sy, getCentrePoint().x, getCentrePoint().y);

        f = new float[9];
        touchMatrix.getValues(f);
        x1 = f[0] * 0 + f[1] * 0 + f[2];
        y1 = f[3] * 0 + f[4] * 0 + f[5];

        x2 = f[0] * mWidth + f[1] * 0 + f[2];
        y2 = f[3] * mWidth + f[4] * 0 + f[5];

        x3 = f[0] * 0 + f[1] * mHeight + f[2];
        y3 = f[3] * 0 + f[4] * mHeight + f[5];

        x4 = f[0] * mWidth + f[1] * mHeight + f[2];
        y4 = f[3] * mWidth + f[4] * mHeight + f[5];

        Point p = new Point();
        p.set((int) x, (int) y);
        List<Point> polygonPoints = new ArrayList<>();

        Point p1 = new Point();
        p1.set((int) x1, (int) y1);
        Point p2 = new Point();
        p2.set((int) x2, (int) y2);
        Point p3 = new Point();
        p3.set((int) x3, (int) y3);
        Point p4 = new Point();
        p4.set((int) x4, (int) y4);

        // Corners are added as p1, p2, p4, p3 so that consecutive points trace the edges of the
        // quad rather than its diagonals.
        polygonPoints.add(p1);
        polygonPoints.add(p2);
        polygonPoints.add(p4);
        polygonPoints.add(p3);

        // Ray casting: edges whose half-open y range [min, max) contains the point, and which
        // cross to the right of it, are counted. An odd count means inside. Coordinates are
        // truncated to int first.
        int nCross = 0;
        for (int i = 0; i < 4; i++) {
            Point p1Cn = polygonPoints.get(i);
            Point p2Cn = polygonPoints.get((i + 1) % 4);

            // 求解 y=p.y 与 p1p2 的交点

            if (p1Cn.y == p2Cn.y)
                // p1p2 与 y=p0.y平行
                continue;
            if (p.y < Math.min(p1Cn.y, p2Cn.y))
                // 交点在p1p2延长线上
                continue;
            if (p.y >= Math.max(p1Cn.y, p2Cn.y))
                // 交点在p1p2延长线上
                continue;
            // 求交点的 X 坐标
            double crossX = (double) (p.y - p1Cn.y) * (p2Cn.x - p1Cn.x) / (p2Cn.y - p1Cn.y) + p1Cn.x;

            if (crossX > p.x)
                nCross++; // 只统计单边交点

        }

        // 单边交点为偶数，点在多边形之外

        return (nCross % 2 == 1);
    }

    // 判断图片是否过大过小
    final boolean isScaleOutOfRange() {

        // Compares the on-screen length of the bitmap's top edge with its pixel width, which
        // ignores rotation: with mWidth = 400, a length of 100 or less, or of 1200 or more, counts
        // as out of range.
        float[] f = new float[9];
        baseMatrix.getValues(f);
        // 获取四个顶点坐标
        float x1 = f[0] * 0 + f[1] * 0 + f[2];
        float y1 = f[3] * 0 + f[4] * 0 + f[5];

        float x2 = f[0] * mWidth + f[1] * 0 + f[2];
        float y2 = f[3] * mWidth + f[4] * 0 + f[5];

        double width = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));

        boolean out = width <= mWidth / 4.0 || width >= mWidth * 3.0;

        return out;
    }

    float minScale = 3 / 4.0f;

    static float getFingerDistance(MotionEvent event) {
        // The event must carry at least two pointers.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    // 返回中心点
    public PointF getCentrePoint() {

        // Centre of the mapped quad, taken as the midpoint of the diagonal from corner (0,0) to
        // (mWidth, mHeight): with a translation of (50, 80) and a 200x100 bitmap at scale 1, the
        // centre is (150, 130).
        float[] f = new float[9];
        baseMatrix.getValues(f);
        // 获取四个顶点坐标
        float x1 = f[0] * 0 + f[1] * 0 + f[2];
        float y1 = f[3] * 0 + f[4] * 0 + f[5];

        float x4 = f[0] * mWidth + f[1] * mHeight + f[2];
        float y4 = f[3] * mWidth + f[4] * mHeight + f[5];

        float midx = (x1 + x4) / 2;
        float midy = (y1 + y4) / 2;

        return new PointF(midx, midy);
    }

    public float getCentrePointX() {

        float[] f = new float[9];
        baseMatrix.getValues(f);
        // 获取四个顶点坐标
        float x1 = f[0] * 0 + f[1] * 0 + f[2];

        float x4 = f[0] * mWidth + f[1] * mHeight + f[2];

        return (x1 + x4) / 2;

    }

    public float getCentrePointY() {

        float[] f = new float[9];
        baseMatrix.getValues(f);
        // 获取四个顶点坐标
        float y1 = f[3] * 0 + f[4] * 0 + f[5];

        float y4 = f[3] * mWidth + f[4] * mHeight + f[5];

        return (y1 + y4) / 2;

    }

    public PointF getLeftPoint() {
        // Mapped top-left corner; only y is clamped to 0, so x can be negative.
        float[] f = new float[9];
        baseMatrix.getValues(f);
        float x1 = f[0] * 0 + f[1] * 0 + f[2];
        float y1 = f[3] * 0 + f[4] * 0 + f[5];
        if (y1 < 0) {
            y1 = 0;
        }
        return new PointF(x1, y1);
    }

    // 返回图片的倾斜度
    static float getFingerAngle(MotionEvent event) {

        // Returns 0 for a null event. Otherwise it returns the angle in degrees, between -180 and
        // 180, of the vector from pointer 1 to pointer 0.
        if (event == null) {
            Logger.e("TouchImageView", "MotionEvent is null");
            return 0;
        }
        double delta_x = event.getX(0) - event.getX(1);
        double delta_y = event.getY(0) - event.getY(1);
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }


    public void setTouchOnClk(OnTouchClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnTouchClickListener {
        void onTouchClick(int viewId);
    }

    int screenWidth;

    public void setLimit(boolean b) {
        // limit is 90 dp only when b is true and screenHeight equals the display height in pixels;
        // otherwise it is 0.
        limit = (b && screenHeight == ScreenInfo.getDisplayMetrics().heightPixels) ? DisplayUtils.dpToPx(90) : 0;
    }

}
