/*
 * Places a text bitmap and lets the user move, scale and rotate it through inherited matrices.
 * baseMatrix collects the transform, and imageMatrix is copied from it after each change, followed
 * by invalidate. centerBitmap, setLocation and setStartLocation set absolute positions, while
 * onTouchEvent builds each gesture on a savedMatrix snapshot taken at the down event.
 * setStartLocation also stores in distanceX and distanceY how far the bitmap moved to reach its
 * start spot.
 */
package com.sollanor.fuport.editor.panel.text;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sollanor.fuport.common.bitmap.ScreenInfo;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.lm.components.utils.DisplayUtils;

/**
 * Text bitmap that one finger drags and two fingers scale and rotate. A tap inside the bitmap
 * reports onTouchClick(0).
 */
public class TextTouchView extends TouchImageView {

    float distanceX, distanceY;

    public TextTouchView(Context context) {
        super(context);
        distanceX = 0;
        distanceY = 0;
        minScale = 0.6f;
    }

    public TextTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        distanceX = 0;
        distanceY = 0;
        minScale = 0.6f;
    }

    public TextTouchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        distanceX = 0;
        distanceY = 0;
        minScale = 0.6f;
    }

    public float getDistanceX() {
        return distanceX;
    }

    public float getDistanceY() {
        return distanceY;
    }

    public void setUpLayoutHeight(int height) {
        screenHeight = height;
    }

    public final void centerBitmap() {
        // Puts the bitmap's vertical center at 0.618 of screenHeight, or at 0.75 when screenHeight
        // equals viewWidth. Example: screenHeight 1000 and bitmap height 200 give y = 618 - 100 =
        // 518.
        float centerFactor = 0.618f;
        if (screenHeight == viewWidth) {
            centerFactor = 0.75f;
        }
        int bitmapWidth = DisplayUtils.dpToPx(16);
        int bitmapHeight = 0;
        if (mBitmap != null) {
            // This holds the x offset that centers the bitmap horizontally on the display; it
            // stays at 16 dp when there is no bitmap.
            bitmapWidth = (ScreenInfo.getDisplayMetrics().widthPixels - mBitmap.getWidth()) / 2;
            bitmapHeight = mBitmap.getHeight();
        }
        int bitmapY = (int) (screenHeight * centerFactor - bitmapHeight / 2);
        imageMatrix = new Matrix();
        // setTranslate drops any earlier scale or rotation.
        baseMatrix.setTranslate(bitmapWidth, bitmapY);
        imageMatrix.set(baseMatrix);
        invalidate();
    }

    public void setStartLocation(int parentHeight) {
        float left = DisplayUtils.dpToPx(16);
        // Anchored from the bottom: the display height minus a stored setting, the bitmap's height
        // and parentHeight.
        float top = ScreenInfo.getDisplayMetrics().heightPixels - SettingsStore.getInstance().getInt(20003, 0) - getBitmapHeight() - parentHeight;
        float[] mMatrixValues = new float[9];
        baseMatrix.getValues(mMatrixValues);
        // Where the matrix maps the origin (0,0); the zero terms leave only the translation
        // entries.
        float transX = mMatrixValues[0] * 0 + mMatrixValues[1] * 0 + mMatrixValues[2];
        float transY = mMatrixValues[3] * 0 + mMatrixValues[4] * 0 + mMatrixValues[5];
        float detaX = transX - left;
        float detaY = transY - top;
        distanceX = detaX;
        distanceY = detaY;
        // Moves that point onto (left, top) while keeping scale and rotation. Example: transX 100
        // and left 48 store a distanceX of 52 and shift by -52.
        baseMatrix.postTranslate(left - transX, top - transY);
        imageMatrix.set(baseMatrix);
        invalidate();
    }

    public void setLocation(float parentHeight) {
        // abs keeps the offset positive when the bitmap is wider than screenWidth; mBitmap must be
        // set.
        float x = Math.abs(screenWidth - mBitmap.getWidth()) / 2.0F;
        baseMatrix.setTranslate(x, parentHeight);
        imageMatrix.set(baseMatrix);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable) {
            return false;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // drag
                mode = 1;
                downX = event.getX();
                downY = event.getY();
                savedMatrix.set(imageMatrix);
                // A down outside the bitmap returns false, so the rest of this gesture is not
                // delivered here.
                if (!containsPoint(event.getX(), event.getY())) {
                    return false;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // zoom and rotate
                mode = 2;
                downX = event.getX(0);
                downY = event.getY(0);
                // Reference finger distance and angle that every later move compares against.
                scale = getFingerDistance(event);
                rotation = getFingerAngle(event);
                savedMatrix.set(imageMatrix);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == 2) {
                    midPoint.set(event.getX(0), event.getY(0));
                    // Rebuilt from the snapshot on each move, so changes do not compound: the
                    // bitmap is translated by the first finger's travel, then scaled and rotated
                    // around that finger's current position. Example: fingers 200 px apart at the
                    // second down and 300 px apart now give a scale of 1.5.
                    baseMatrix.set(savedMatrix);
                    final float newRot = getFingerAngle(event);
                    final float deltaAngle = newRot - rotation;
                    final float newDis = getFingerDistance(event);
                    final float deltaScale = newDis / scale;
                    baseMatrix.postTranslate(event.getX(0) - downX, event.getY(0) - downY);
                    baseMatrix.postScale(deltaScale, deltaScale, midPoint.x, midPoint.y);
                    baseMatrix.postRotate(deltaAngle, midPoint.x, midPoint.y);
                    imageMatrix.set(baseMatrix);
                    invalidate();
                } else if (mode == 1) {
                    baseMatrix.set(savedMatrix);
                    baseMatrix.postTranslate(event.getX() - downX, event.getY() - downY);
                    dragging = isScaleOutOfRange();
                    imageMatrix.set(baseMatrix);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // A tap counts only in single-finger mode; after a two-finger gesture, mode is
                // already 0 when the last finger lifts.
                if (mode == 1) {
                    if (Math.abs(event.getX() - downX) < DisplayUtils.dpToPx(2)
                            && Math.abs(event.getY() - downY) < DisplayUtils.dpToPx(2)) {
                        if (containsPoint(event.getX(), event.getY())) {
                            if (clickListener != null) {
                                clickListener.onTouchClick(0);
                            }
                        }
                    }
                }
                // Any finger lifting ends the gesture, so moves with one finger still down do
                // nothing until a new down.
                mode = 0;
                break;
        }
        return true;
    }
}
