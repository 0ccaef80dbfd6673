/*
 * Freehand drawing surface that records finger strokes and single-tap dots. Finished marks are
 * drawn into an offscreen bitmap the size of the screen, and onDraw paints that bitmap and then
 * the stroke still in progress on top of it. Touch input is handled only after setTouchAble(true).
 * Each gesture builds a DrawPath with its own Paint in the color current at the down event, and on
 * release the mark is drawn into the bitmap and appended to drawPaths. mPath and mPaint are
 * non-null only between a down and the following up.
 */
package com.sollanor.fuport.editor.panel.text;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.lm.components.utils.DeviceUtils;
import com.lm.components.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class CanvasView extends View {

    /**
     * A move must shift at least this far on one axis to extend the curve. A gesture whose last
     * accepted point stays under it on both axes becomes a dot.
     */
    static final float touchSlop = DisplayUtils.dpToPx(1);
    Path mPath;
    Paint mPaint;
    float mX;
    float mY;
    float startX, startY, endX, endY;
    /**
     * Read only at ACTION_DOWN, so a color change during a gesture applies from the next gesture.
     */
    int mColor = Color.parseColor("#ffffff");
    boolean touchAble = false;
    DrawPath currentPath;
    /**
     * Cleared once a move event arrives 200 ms or more after the down; nothing in this class sets
     * it back to true.
     */
    public boolean tapCandidate = true;
    List<DrawPath> drawPaths;
    int mScreenWidth;
    int mScreenHeight;
    Bitmap mBitmap;
    Paint bitmapPaint;
    Canvas mCanvas;
    float circleRadius;
    int strokeWidth;
    DrawListener listener;

    public void setPaintColor(int color) {
        mColor = color;
    }

    public void setTouchAble(boolean touchAble) {
        this.touchAble = touchAble;
    }

    public List<DrawPath> getDrawPath() {
        return drawPaths;
    }

    public interface DrawListener {}

    final class DrawPath {
        public Path path;
        public Paint paint;
        public float downX, downY;
        public int color;
        // 0 = stroke, 1 = single dot
        public int type = 0;
    }

    public CanvasView(Context context) {
        this(context, null);
    }

    public CanvasView(Context context, final AttributeSet attrs) {
        super(context, attrs);

        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        final Activity activity = context instanceof Activity ? (Activity) context : null;
        if (activity != null) {
            mScreenHeight = DeviceUtils.getScreenHeight();
        }
        // Allocated once here, so every later mark lands in this fixed-size bitmap and anything
        // beyond its bounds is clipped.
        mBitmap = createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        circleRadius = DisplayUtils.dpToPx(4);
        strokeWidth = DisplayUtils.dpToPx(6);

        bitmapPaint = new Paint(Paint.DITHER_FLAG);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);

        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(strokeWidth);

        drawPaths = new ArrayList<>();

    }

    @Override
    public void onDraw(Canvas canvas) {

        canvas.drawColor(Color.TRANSPARENT);
        // Committed marks are drawn first and the live path after them, so the current stroke is
        // visible before it is written into the bitmap on release.
        canvas.drawBitmap(mBitmap, 0, 0, bitmapPaint);

        if (mPath != null) {
            canvas.drawPath(mPath, mPaint);
        }
    }

    public int getLastColor() {
        // Needs at least one recorded path; on an empty list this asks for index -1 and throws.
        return drawPaths.get(drawPaths.size() - 1).color;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (!touchAble) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A fresh Path and Paint for each gesture keep every recorded DrawPath independent
                // of later gestures.
                mPath = new Path();
                currentPath = new DrawPath();
                currentPath.path = mPath;
                mPaint = new Paint();
                mPaint.setAntiAlias(true);
                mPaint.setColor(mColor);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeJoin(Paint.Join.ROUND);
                mPaint.setStrokeCap(Paint.Cap.ROUND);
                mPaint.setStrokeWidth(strokeWidth);
                currentPath.paint = mPaint;
                currentPath.color = mColor;
                mPath.moveTo(x, y);
                mX = x;
                mY = y;

                startX = x;
                startY = y;

                currentPath.downX = x;
                currentPath.downY = y;
                invalidate();

                // Keeps the parent from taking over the gesture, for example to scroll, once
                // drawing starts.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                final float dx = Math.abs(x - mX);
                final float dy = Math.abs(mY - y);

                if (dx >= touchSlop || dy >= touchSlop) {
                    // Adds a quadratic segment with the previous accepted point as control and the
                    // midpoint as end, which smooths the line. Example: previous point (10,10) and
                    // finger at (20,14) give control (10,10) and end (15,12), and (20,14) becomes
                    // the previous point.
                    mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                    mX = x;
                    mY = y;
                }
                if (tapCandidate && event.getEventTime() - event.getDownTime() >= 200) {
                    tapCandidate = false;
                }

                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Uses the last accepted point, not the up event's position, so trailing movement
                // under the threshold is ignored.
                endX = mX;
                endY = mY;

                // Example with touchSlop of 3 px: down at (100,100) and last accepted point
                // (101,102) give differences of 1 and 2, so a filled circle of circleRadius is
                // drawn at the down point.
                if (Math.abs(startX - endX) < touchSlop && Math.abs(startY - endY) < touchSlop) {
                    currentPath.type = 1;
                    mPaint.setStyle(Paint.Style.FILL);
                    mCanvas.drawCircle(startX, startY, circleRadius, mPaint);
                } else {
                    currentPath.type = 0;
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPath.lineTo(mX, mY);
                    mCanvas.drawPath(mPath, mPaint);
                }
                drawPaths.add(currentPath);
                // Clearing these stops onDraw from painting the live path; the mark now exists
                // only in the bitmap and in drawPaths.
                mPaint = null;
                mPath = null;
                invalidate();
                if (listener != null) {
                    if (drawPaths.size() == 0) {
                        return true;
                    }
                    DrawPath d = drawPaths.get(drawPaths.size() - 1);

                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * On OutOfMemoryError it runs GC and finalization and tries once more.
     */
    private static Bitmap createBitmap(int w, int h, Bitmap.Config conf) {
        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(w, h, conf);
        } catch (OutOfMemoryError e) {
            if (result == null) {
                // A second failure is not caught here and propagates to the caller.
                System.gc();
                System.runFinalization();
                result = Bitmap.createBitmap(w, h, conf);
            }
        }
        return result;
    }
}
