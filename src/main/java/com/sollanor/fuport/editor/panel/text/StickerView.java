package com.sollanor.fuport.editor.panel.text;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.sollanor.fuport.common.bitmap.BitmapUtil;
import com.sollanor.fuport.common.bitmap.ScreenInfo;
import com.sollanor.fuport.editor.R;
import com.lm.components.utils.DisplayUtils;

/**
 * Sticker View
 */
public final class StickerView extends TouchImageView {

    /**
     * Listener for selecting a sticker and for touches outside of it
     */
    public interface StickerActionListener {

        /**
         * Called when the selected
         *
         * @param position list index of the selected sticker, or -1 when none is selected
         */
        void onItemSelected(int position);


        /**
         * Called when the non-sticker area is clicked, and the edit object is out of focus
         */
        void onOutsideTouch();

    }

    /**
     * Monitor touch drag
     */

    public interface TouchMoveListener {

        /**
         * Called when the sticker view is out of editing state
         */
        void onEditEnded();

    }


    /**
     * Offset of the sticker centre from its rest point, recorded by animateToCentre and used by
     * animateRestore.
     */
    float centreOffsetX = 0;
    float centreOffsetY = 0;

    /**
     * Notified when a drag ends the editing state
     */
    TouchMoveListener touchMoveListener;

    /**
     * Scale and rotation saved before moving the sticker to the centre
     */
    float baseScale = 1.0F;
    float baseRotation = 0.0F;

    /**
     * Is it in edit
     */
    boolean editing = false;

    /**
     * The status of the current operation
     */
    int touchState = 0;

    /**
     * Finger position at the last accepted move
     */
    private float lastX;
    private float lastY;


    /**
     * No pending operation
     */
    private final static int STATE_IDLE = 0;

    /**
     * Editing was ended by a drag
     */
    private final static int STATE_DRAG = 1;

    /**
     * Touch started while editing
     */
    private final static int STATE_ZOOM = 2;

    /**
     * Content drawn from the bitmap
     */
    private final static int TYPE_BITMAP = 0;

    /**
     * Content drawn from the picture
     */
    private final static int TYPE_PICTURE = 1;

    /**
     * Vertical base position of the sticker centre on the screen
     */
    int baseY;

    /**
     * Distance kept between the base position and the bottom of the screen
     */
    public static final int bottomMargin = DisplayUtils.dpToPx(380.0F);

    /**
     * A default sticker size
     */
    public static final int baseSize = DisplayUtils.dpToPx(140.0F);

    /**
     * Sticker operates on listening
     */
    StickerActionListener actionListener;

    /**
     * Unique id Of the sticker
     */
    long emojiId;

    /**
     * Where the sticker is in the list
     */
    int listIndex = -1;

    /**
     * What is drawn: bitmap or picture
     */
    int contentType;

    /**
     * Target area when drawing the picture
     */
    Rect clipRect;

    /**
     * Holds the running centre or restore animation, so a new one can cancel it.
     */
    private ValueAnimator animator;


    public StickerView(Context context, int top, int screenHeight) {
        super(context);
        this.screenHeight = screenHeight;
        // Vertical centre of the sticker's starting spot, in view coordinates: subtracting top
        // turns the screen position into one relative to this view. Example at density 3
        // (bottomMargin 1140, baseSize 420) with a 2000 px display and top 100: 2000 - 1140 - 210
        // - 100 = 550.
        baseY = ScreenInfo.getDisplayMetrics().heightPixels - bottomMargin - baseSize / 2 - top;
        minScale = 0.75f;
    }

    public final void setTouchMoveLsn(TouchMoveListener callback) {
        this.touchMoveListener = callback;
    }

    public final void setDownMoveLsn(StickerActionListener listener) {
        this.actionListener = listener;
    }

    public final void setEmojiId(long emojiId) {
        this.emojiId = emojiId;
    }

    /**
     * The id is returned as its decimal string.
     */
    public final String getEmojiId() {
        return String.valueOf(emojiId);
    }

    public final void setEditing(boolean editing) {
        this.editing = editing;
    }

    public final void setListIndex(int listIndex) {
        this.listIndex = listIndex;
    }

    public final int getListIndex() {
        return listIndex;
    }

    /**
     * Set the Bitmap texture based on the screen resource size
     */
    @Override
    public final void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        // The longer side is fitted to baseSize and the other keeps the aspect ratio. Example with
        // baseSize 420: a 400x200 bitmap becomes 420x210, and a 200x400 one becomes 210x420.
        if (mBitmap.getWidth() >= mBitmap.getHeight()) {
            mWidth = baseSize;
            mHeight = (int) (baseSize / ((float) mBitmap.getWidth()) * mBitmap.getHeight());
        } else {
            mHeight = baseSize;
            mWidth = (int) ((float) (baseSize * mBitmap.getWidth()) / mBitmap.getHeight());
        }
        // The resize takes the bitmap passed in, so the scaled copy is made from the caller's
        // source.
        mBitmap = BitmapUtil.scaleBitmap(bitmap, mWidth, mHeight);
        setLayerType(LAYER_TYPE_NONE, null);
        // Clearing the picture and setting the type makes onDraw take the bitmap branch.
        picture = null;
        contentType = TYPE_BITMAP;
        invalidate();
    }

    public final void setFirstLocation(Bitmap b) {
        float dx = (screenWidth - mWidth) / 2.0f;
        baseMatrix.setTranslate(dx, baseY - (float) (mHeight / 2));
        imageMatrix.set(baseMatrix);
        invalidate();
    }

    public final void setFirstLocation(Picture picture) {
        float dx = (screenWidth - mWidth) / 2.0f;
        baseMatrix.setTranslate(dx, baseY - (float) (mHeight / 2));
        imageMatrix.set(baseMatrix);
        invalidate();
    }

    public final void animateToCentre() {
        //Save the old rotation and scaling base points
        baseScale = getScale();
        baseRotation = getRotation();
        //Save the current offset of the starting point
        final float x = getCentrePointX();
        final float y = getCentrePointY();
        // The offset from the rest point (screenWidth / 2, baseY) is kept so animateRestore can
        // move the sticker back by the same amount.
        centreOffsetX = x - (screenWidth / 2.0f);
        centreOffsetY = y - baseY;
        //Animator to the started point
        final float dx = -centreOffsetX;
        final float dy = -centreOffsetY;
        // Only one animation runs at a time. Calling onAnimationEnd by hand makes sure touch is
        // enabled again even if the cancelled one never ended normally.
        if (animator != null) {
            animator.cancel();
            centreListener.onAnimationEnd(animator);
        }
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setTarget(this);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                float itemX = x + dx * value;
                float itemY = y + dy * value;
                // translate is relative, so each frame moves by the gap between the interpolated
                // target and the current centre. Frames therefore land on absolute positions and
                // do not add up rounding.
                translate(itemX - getCentrePointX(), itemY - getCentrePointY());
            }
        });
        animator.addListener(centreListener);
        animator.setDuration(300).start();
    }

    public final void animateRestore() {
        final float x = getCentrePointX();
        final float y = getCentrePointY();
        final float dx = centreOffsetX;
        final float dy = centreOffsetY;
        if (animator != null) {
            animator.cancel();
            restoreListener.onAnimationEnd(animator);
        }
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setTarget(this);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                float itemX = x + dx * value;
                float itemY = y + dy * value;
                translate(itemX - getCentrePointX(), itemY - getCentrePointY());
            }
        });
        animator.addListener(restoreListener);
        animator.setDuration(300).start();
    }

    Animator.AnimatorListener centreListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
            touchable = false;
            // Rotation and scale are undone around the current centre, so the sticker shows
            // upright at base size while it is edited. restoreListener puts both back around the
            // same pivot.
            baseMatrix.postRotate(-baseRotation, getCentrePointX(), getCentrePointY());
            baseMatrix.postScale(1 / baseScale, 1 / baseScale, getCentrePointX(), getCentrePointY());
            imageMatrix.set(baseMatrix);
            invalidate();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            touchable = true;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    Animator.AnimatorListener restoreListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
            touchable = false;
            final float x = getCentrePointX();
            final float y = getCentrePointY();
            baseMatrix.postRotate(baseRotation, x, y);
            baseMatrix.postScale(baseScale, baseScale, x, y);
            imageMatrix.set(baseMatrix);
            invalidate();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            touchable = true;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    @Override
    protected final void onDraw(Canvas canvas) {
        canvas.save();
        if (contentType == TYPE_BITMAP) {
            if (editing) {
                canvas.drawColor(getResources().getColor(R.color.editing_background));
            }
            if (mBitmap != null) {
                canvas.drawBitmap(mBitmap, imageMatrix, null);
            }
        } else if (contentType == TYPE_PICTURE) {
            // While editing, the whole canvas is tinted before the content is drawn on top.
            if (editing) {
                canvas.drawColor(getResources().getColor(R.color.editing_background));
            }
            if (picture != null) {
                // setMatrix replaces the canvas matrix outright. The save/restore pair returns the
                // canvas to its state for later drawing.
                canvas.setMatrix(imageMatrix);
                canvas.drawPicture(picture, clipRect);
            }
        }
        canvas.restore();
    }

    /**
     * x coordinate of the point (x, y) mapped by the matrix values
     */
    private static float getAX(float[] values, float x, float y) {
        // Only the affine part of the matrix values is used. That is enough because every matrix
        // here is built from translate, scale and rotate.
        return values[0] * x + values[1] * y + values[2];
    }

    /**
     * y coordinate of the point (x, y) mapped by the matrix values
     */
    private static float getAY(float[] values, float x, float y) {
        return values[3] * x + values[4] * y + values[5];
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!touchable) {
            return false;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                /**
                 * Only the first finger
                 * Touches outside the sticker are not handled
                 */
                mode = 1;
                downX = event.getX();
                downY = event.getY();
                lastX = downX;
                lastY = downY;
                savedMatrix.set(imageMatrix);
                if (editing) {
                    touchState = STATE_ZOOM;
                } else {
                    touchState = STATE_IDLE;
                }
                // Returning false on DOWN means this view gets no more events for the gesture. An
                // outside tap only reports loss of focus while editing.
                if (!containsPoint(event.getX(), event.getY())) {
                    if (editing) {
                        actionListener.onOutsideTouch();
                    }
                    return false;
                }
                // This keeps the parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            // After masking, this value equals ACTION_POINTER_DOWN, so it matches every extra
            // finger going down, not only the second one.
            case MotionEvent.ACTION_POINTER_1_DOWN:
                /**
                 * A second finger is down:
                 * The state machine is set as pinch mode
                 * Record the first finger's downX,downY
                 * Record the finger distance and angle
                 * Record the original imagematrix
                 */
                mode = 2;
                downX = event.getX(0);
                downY = event.getY(0);
                lastX = downX;
                lastY = downY;
                // The scale and rotation fields are reused as the finger distance and angle at
                // pinch start. Moves are measured against these.
                scale = getFingerDistance(event);
                rotation = getFingerAngle(event);
                savedMatrix.set(imageMatrix);
                break;
            case MotionEvent.ACTION_MOVE:
                float fingerX = event.getX(0);
                float fingerY = event.getY(0);
                float[] origValues = new float[9];
                // The bounds test uses baseMatrix, which is the last committed position, not the
                // position this move would produce.
                baseMatrix.getValues(origValues);
                float origX0 = getAX(origValues, 0, 0);
                float origY0 = getAY(origValues, 0, 0);
                float origX1 = getAX(origValues, mWidth, 0);
                float origY1 = getAY(origValues, mWidth, 0);
                float origX2 = getAX(origValues, 0, mHeight);
                float origY2 = getAY(origValues, 0, mHeight);
                PointF origPoint0 = new PointF(origX0, origY0);
                PointF origPoint1 = new PointF(origX1, origY1);
                PointF origPoint2 = new PointF(origX2, origY2);
                double offsetWidth = Math.sqrt(Math.pow(origPoint0.x - origPoint1.x, 2) + Math.pow(origPoint0.y - origPoint1.y, 2));
                double offsetHeight = Math.sqrt(Math.pow(origPoint0.x - origPoint2.x, 2) + Math.pow(origPoint0.y - origPoint2.y, 2));
                float deltaY = lastY - fingerY;
                float deltaX = lastX - fingerX;
                // deltaX > 0 means the finger is now left of where it was at the last accepted
                // move, so this flag
                // guards the left edge. The other flags follow the same sign rule for their edges.
                boolean isToRight = deltaX > 0;
                boolean isToDown = deltaY < 0;
                boolean isToLeft = deltaX < 0;
                boolean isToUp = deltaY > 0;

                /**
                 *	Whether the sticker is already past the screen edge in the direction of the move
                 */
                boolean handleEvent = false;
                /**
                 * If the finger slides up,
                 * stop when the upper left corner of the sticker is above the top edge by more than minScale of its height
                 */
                if (isToUp) {
                    // Example with minScale 0.75 and a 420 px tall sticker: moving up is refused
                    // once the top-left corner is more than 315 px above the top.
                    if (origPoint0.y < -offsetHeight * minScale) {
                        handleEvent = true;
                    }
                }
                /*
                 *  Keep the sticker above the bottom limit
                 */
                if (isToDown) {
                    // With the same numbers, moving down is refused once the corner is within
                    // limit + 105 px of screenHeight.
                    if (origPoint0.y > screenHeight - limit - offsetHeight * (1 - minScale)) {
                        handleEvent = true;
                    }
                }
                if (isToRight) {
                    if (origPoint0.x < -offsetWidth * minScale) {
                        handleEvent = true;
                    }
                }
                if (isToLeft) {
                    if (origPoint0.x > viewWidth - offsetWidth * (1 - minScale)) {
                        handleEvent = true;
                    }
                }
                // The move is dropped and the matrix stays where it was.
                if (handleEvent) {
                    return false;
                }
                lastX = fingerX;
                lastY = fingerY;
                // The first accepted move ends editing. STATE_DRAG lets ACTION_UP tell a tiny move
                // from a real drag.
                if (editing) {
                    if (touchMoveListener != null) {
                        editing = false;
                        touchMoveListener.onEditEnded();
                        touchState = STATE_DRAG;
                    }
                }
                if (mode == 2) {
                    /**
                     * Pinch zooming uses the first finger as the pivot
                     */
                    midPoint.set(event.getX(0), event.getY(0));
                    /**
                     * Use the saved matrix
                     * First, undo the previous offset and calculate the offset each time relative to the original point
                     */
                    baseMatrix.set(savedMatrix);
                    /**
                     * The current angle minus the original angle is the angle to rotate
                     */
                    float angle = getFingerAngle(event) - rotation;
                    /**
                     * The current distance / the original distance is the zoom factor
                     */
                    float scale = getFingerDistance(event) / this.scale;
                    /**
                     * To keep the sliding effect, add the offset of the sliding.
                     */
                    baseMatrix.postTranslate(event.getX(0) - downX, event.getY(0) - downY);
                    /**
                     * Scale around the pivot
                     */
                    baseMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    /**
                     * Rotate around the pivot
                     */
                    baseMatrix.postRotate(angle, midPoint.x, midPoint.y);
                    /**
                     * Put the resulting matrix back into the class-level matrix
                     */
                    imageMatrix.set(baseMatrix);
                    /**
                     * Redraw
                     */
                    invalidate();
                } else if (mode == 1) {
                    // Each move starts again from the matrix saved at DOWN, so the offset is
                    // absolute from the down point and does not accumulate.
                    baseMatrix.set(savedMatrix);
                    baseMatrix.postTranslate(event.getX() - downX, event.getY() - downY);
                    dragging = this.isScaleOutOfRange();
                    imageMatrix.set(baseMatrix);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            // After masking, this also matches any finger lifting during a pinch. Mode then drops
            // to 0, so the remaining finger moves nothing until the next DOWN.
            case MotionEvent.ACTION_POINTER_1_UP:
                if (mode == 1) {
                    // A tap is a movement under 2 dp each way. It counts as a click only when the
                    // touch did not start while editing.
                    if (Math.abs(event.getX() - downX) < DisplayUtils.dpToPx(2.0F) &&
                            Math.abs(event.getY() - downY) < DisplayUtils.dpToPx(2.0F) && containsPoint(event.getX(), event.getY())) {
                        if (null != clickListener && touchState == STATE_IDLE) {
                            clickListener.onTouchClick(getListIndex());
                        }
                    }
                }
                if (touchState != STATE_IDLE) {
                    if (touchState == STATE_ZOOM) {
                        // A touch that started while editing clears the selection.
                        actionListener.onItemSelected(-1);
                    } else if (touchState == STATE_DRAG) {
                        if (Math.abs(event.getX() - downX) < DisplayUtils.dpToPx(2.0F) &&
                                Math.abs(event.getY() - downY) < DisplayUtils.dpToPx(2.0F)) {
                            // A drag that ended editing but barely moved counts as a tap. The
                            // small shift is undone and this sticker is selected.
                            baseMatrix.postTranslate(-(event.getX() - downX), -(event.getY() - downY));
                            imageMatrix.set(baseMatrix);
                            invalidate();
                            actionListener.onItemSelected(listIndex);
                        }
                    }
                    touchState = STATE_IDLE;
                }
                mode = 0;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Calculate the rotation angle of the matrix relative to the top edge
     *
     */
    @Override
    public final float getRotation() {
        float[] f = new float[9];
        baseMatrix.getValues(f);
        // fix the origin=[0,0]
        float x0 = getAX(f, 0, 0);
        float y0 = getAY(f, 0, 0);
        // select the upper right corner point [W,0]
        float x1 = getAX(f, mWidth, 0);
        float y1 = getAY(f, mWidth, 0);
        // Angle of the top edge from the two points
        float radian = (float) Math.atan2(y0 - y1, x0 - x1);
        // Add 180 degrees to transform into a positive angle
        float angel = (float) Math.toDegrees(radian);
        // Unrotated, the vector from corner [W,0] to [0,0] points along -x, and atan2 gives 180,
        // which this shift maps to 0. Rotated 90 degrees clockwise (screen y down), the vector is
        // (0, -W), giving -90 and then 90. The result lies in [0, 360).
        angel = (angel + 180) % 360;

        return angel;
    }

    public final float getScale() {
        float[] f = new float[9];
        baseMatrix.getValues(f);
        // fix the origin=[0,0]
        float x0 = getAX(f, 0, 0);
        float y0 = getAY(f, 0, 0);
        // select the upper right corner point [W,0]
        float x1 = getAX(f, mWidth, 0);
        float y1 = getAY(f, mWidth, 0);
        // Length of the top edge compared with the original width
        float scaleX = x0 - x1;
        float scaleY = y0 - y1;
        float scale = (float) Math.sqrt(scaleX * scaleX + scaleY * scaleY);
        // Mapped length of the top edge over the unscaled width. Example: a 420 px wide sticker
        // whose top edge now spans 630 px gives 1.5.
        return scale / mWidth;
    }

    @Override
    public final void buildDrawingCache(boolean autoScale) {
        super.buildDrawingCache(autoScale);
    }

    @Override
    public final void buildDrawingCache() {
        super.buildDrawingCache();
    }
}
