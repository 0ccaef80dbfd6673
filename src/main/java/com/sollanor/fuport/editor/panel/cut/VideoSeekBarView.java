/*
 * Draws a trim bar with two handle bitmaps around a selection, black lines along its top and
 * bottom, translucent masks outside it and a position marker. The left handle sits at leftHandleX,
 * its outer edge, and the right handle is held as rightOffset from the view's right side; each
 * inner edge is one handleWidth further in. On touch down the view picks a left-handle drag, a
 * right-handle drag or a marker drag. Moves are clamped, and handle moves report the inner-edge
 * range with finish false, then once more with true on release. The marker reports its x only on
 * release.
 */
package com.sollanor.fuport.editor.panel.cut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sollanor.fuport.common.bitmap.ScreenInfo;
import com.sollanor.fuport.editor.R;
import com.lm.components.utils.DisplayUtils;

public class VideoSeekBarView extends View {

    /**
     * Number of equal segments the padded screen width is split into; segmentWidth reads it once
     * when the class loads, so later changes don't resize segments.
     */
    public static int segmentCount = 5;


    /**
     * Distance from the view's right edge to the right handle's outer edge, the counterpart of
     * leftHandleX.
     */
    private float rightOffset;

    private Context mContext;

    private Paint markPaint, maskPaint, linePaint;
    private Paint leftHandlePaint, rightHandlePaint;
    private Bitmap leftHandleBitmap, rightHandleBitmap, markBitmap;

    /**
     * currentPos is a playback fraction from 0 to 1, markX is the marker bitmap's left x, and
     * leftHandleX is the left handle's outer x.
     */
    private float currentPos, markX, leftHandleX;
    /**
     * Divides segmentWidth to give the least pixel gap between the handles' inner edges; it must
     * be set before a handle is dragged.
     */
    public float zoomScale;
    /**
     * Set on each touch down and cleared by the first vibration, so one gesture vibrates at most
     * once.
     */
    private boolean firstTouchPending;

    /**
     * viewWidth and viewHeight stay 0 until onSizeChanged records them; minSeekX is the farthest
     * left the left handle can go and the right handle's starting offset.
     */
    private int viewWidth, viewHeight, handleWidth, lineWidth, minSeekX = DisplayUtils.dpToPx(28f);
    /**
     * A value of -1 means no extra limit; otherwise a right-handle move past viewWidth -
     * rightLimitPx leaves rightOffset unchanged.
     */
    private float rightLimitPx = -1f;

    public static final int sidePadding = DisplayUtils.dpToPx(46f);//两边平移
    /**
     * With a 1080 px screen and a 138 px sidePadding this gives (1080 - 276) / 5 = 160.8 px.
     */
    public static float segmentWidth = (ScreenInfo.getDisplayMetrics().widthPixels - sidePadding * 2) / (float) segmentCount;//一段的像素
    private final int verticalPadding = DisplayUtils.dpToPx(4f);

    boolean leftDragging = false;
    boolean rightDragging = false;
    private boolean markDragging = false;
    /**
     * Hidden while a handle is held and shown again on release; marker drags keep it visible.
     */
    private boolean showIndicator = true;


    public int frameCount = 15;


    private OnMarkMoveListener markListener;


    public interface OnMarkMoveListener {
        void onMarkTouchDown();

        void onRangeChanged(float leftX, float rightX, boolean finish);


        void onMarkMoved(float index);


    }

    public void setOnMarkMoveListener(OnMarkMoveListener listener) {
        markListener = listener;
    }


    public VideoSeekBarView(Context context) {
        this(context, null);
    }

    public VideoSeekBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoSeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;

        lineWidth = DisplayUtils.dpToPx(2f);
        handleWidth = DisplayUtils.dpToPx(18f);
        leftHandleX = minSeekX;

        linePaint = new Paint();
        linePaint.setColor(Color.BLACK);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setAntiAlias(true);

        leftHandleBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.editor_ic_move_left);
        leftHandlePaint = new Paint();
        rightHandleBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.editor_ic_move_right);
        rightHandlePaint = new Paint();

        markBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.editor_ic_slider_n);
        markPaint = new Paint();

        maskPaint = new Paint();
        maskPaint.setColor(0x99ffffff);

        // The marker starts at the left handle's inner edge, which is where currentPos 0 maps.
        markX = leftHandleX + handleWidth;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Size is recorded only while both are 0. The right handle stands minSeekX in from the
        // edge, as the left one does, so its inner edge is at the thumbnails' end (sidePadding).
        if (viewHeight == 0 && viewWidth == 0) {
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();
            rightOffset = minSeekX;
        }
    }

    public void setCurrentPos(float pos) {
        currentPos = pos;
        updateMarkX();
    }


    /**
     * Maps the fraction onto the span between the inner edges: with viewWidth 1080, leftHandleX
     * 84, handleWidth 54 and rightOffset 84, the span is 804 px and 0.5 puts markX at 138 + 402 =
     * 540. A value of 1 or more leaves the marker where it is and skips the redraw.
     */
    private void updateMarkX() {
        if (currentPos < 1.0f) {
            float remainWidth = viewWidth - rightOffset - handleWidth - (leftHandleX + handleWidth);
            markX = leftHandleX + handleWidth + remainWidth * currentPos;
            invalidate();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        canvas.drawBitmap(leftHandleBitmap, leftHandleX, verticalPadding, leftHandlePaint);
        // The right handle is placed by its outer edge, viewWidth - rightOffset, minus its width.
        canvas.drawBitmap(rightHandleBitmap, viewWidth - rightOffset - handleWidth, verticalPadding, rightHandlePaint);

        // Top and bottom lines run between the handles' inner edges and frame the selection.
        canvas.drawLine(leftHandleX + handleWidth, verticalPadding + lineWidth / 2, viewWidth - rightOffset - handleWidth, verticalPadding + lineWidth / 2, linePaint);
        canvas.drawLine(leftHandleX + handleWidth, viewHeight - verticalPadding, viewWidth - rightOffset - handleWidth, viewHeight - verticalPadding, linePaint);

        if(showIndicator) {
            canvas.drawBitmap(markBitmap, markX, 2, markPaint);
        }
        // The masks shade only what lies outside the handles, from each view edge to the nearer
        // handle's outer edge.
        canvas.drawRect(0, verticalPadding, leftHandleX, viewHeight - verticalPadding, maskPaint);
        canvas.drawRect(viewWidth - rightOffset, verticalPadding, viewWidth, viewHeight - verticalPadding, maskPaint);

    }

    public boolean onTouchEvent(MotionEvent motionEvent) {


        switch (motionEvent.getAction()) {
            // Every gesture starts with all drag flags cleared. The hit tests then check the left
            // handle, the right handle and the marker in that order, so where zones overlap the
            // earlier one wins. Returning true claims the gesture's later move and up events.
            case MotionEvent.ACTION_DOWN: {
                leftDragging = false;
                rightDragging = false;
                markDragging = false;
                firstTouchPending =true;

                float touchDownX = motionEvent.getX();
                float touchDownY = motionEvent.getY();
                boolean touchDownOnLeft = touchDownX <= (leftHandleX + handleWidth) && touchDownX >= (leftHandleX) && 0 <= touchDownY && touchDownY <= viewHeight;
                if (touchDownOnLeft) {
                    leftDragging = true;
                    rightDragging = false;
                    showIndicator = false;
                    if(markListener != null) {
                        markListener.onMarkTouchDown();
                    }
                    invalidate();
                    return true;
                }

                touchDownX = motionEvent.getX();
                touchDownY = motionEvent.getY();
                boolean touchDownOnRight = touchDownX <= (viewWidth - rightOffset) && touchDownX >= (viewWidth - rightOffset - handleWidth) && 0 <= touchDownY && touchDownY <= viewHeight;
                if (touchDownOnRight) {
                    rightDragging = true;
                    leftDragging = false;
                    showIndicator = false;

                    if(markListener != null) {
                        markListener.onMarkTouchDown();
                    }
                    invalidate();
                    return true;
                }

                touchDownX = motionEvent.getX();
                touchDownY = motionEvent.getY();
                // The marker zone reaches 7.5 dp either side of markX, the bitmap's left edge,
                // over the full view height.
                boolean touchDownOnMark = touchDownX <= (markX + DisplayUtils.dpToPx(7.5f)) && touchDownX >= (markX - DisplayUtils.dpToPx(7.5f)) && 0 <= touchDownY && touchDownY <= viewHeight;
                if (touchDownOnMark) {
                    markDragging = true;
                    if(markListener != null) {
                        markListener.onMarkTouchDown();
                    }
                    return true;
                }
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                // The touch x, truncated, becomes leftHandleX, kept between minSeekX and a maximum
                // that leaves segmentWidth / zoomScale between the inner edges. With viewWidth
                // 1080, rightOffset 84, handleWidth 54, segmentWidth 160.8 and zoomScale 2, the
                // maximum is 1080 - 84 - 108 - 80.4 = 807.6.
                if (leftDragging && !rightDragging) {
                    float curLeftPos = (int) motionEvent.getX();
                    if (curLeftPos < minSeekX) {
                        curLeftPos = minSeekX;
                        vibrateOnce();
                    } else if (curLeftPos > viewWidth - rightOffset - (handleWidth * 2) - ((1 / zoomScale) * segmentWidth)) {
                        curLeftPos = viewWidth - rightOffset - (handleWidth * 2) - ((1 / zoomScale) * segmentWidth);
                        vibrateOnce();
                    }
                    leftHandleX = curLeftPos;
                    if (markListener != null) {
                        markListener.onRangeChanged(leftHandleX + handleWidth, viewWidth - handleWidth - rightOffset, false);
                    }
                    invalidate();

                    return true;
                } else if (rightDragging && !leftDragging) {
                    // The touch x becomes the right handle's outer edge, so rightOffset =
                    // viewWidth - x once the limits pass.
                    int curRightPos = (int) motionEvent.getX();
                    if (rightLimitPx != -1f && curRightPos > viewWidth - rightLimitPx) {
                        // 超出右侧限制时保持原位置
                    } else if (curRightPos > viewWidth - minSeekX) {
                        rightOffset = minSeekX;
                        vibrateOnce();
                    } else if (curRightPos < leftHandleX + (handleWidth * 2) + ((1 / zoomScale) * segmentWidth)) {
                        rightOffset = viewWidth - (leftHandleX + (handleWidth * 2) + ((1 / zoomScale) * segmentWidth));
                        vibrateOnce();
                    } else {
                        rightOffset = viewWidth - curRightPos;
                    }

                    if (markListener != null) {
                        markListener.onRangeChanged(leftHandleX + handleWidth, viewWidth - handleWidth - rightOffset, false);
                    }
                    invalidate();
                    return true;
                } else if (markDragging) {
                    // The marker is kept between the handles' inner edges and is not reported
                    // until the finger lifts.
                    int curMovePos = (int) motionEvent.getX();
                    if(curMovePos > viewWidth - rightOffset - handleWidth ) {
                        curMovePos = (int) (viewWidth - rightOffset - handleWidth);
                    }
                    if(curMovePos < (leftHandleX + handleWidth ))  {
                        curMovePos = (int) (leftHandleX + handleWidth );
                    }
                    markX = curMovePos;
                    invalidate();
                    return true;
                }

            }
            break;
            case MotionEvent.ACTION_UP: {
                showIndicator = true;
                // Handle releases send the last range again with finish true; the moves before
                // them sent false.
                if (leftDragging && !rightDragging) {
                    if (markListener != null) {
                        markListener.onRangeChanged(leftHandleX + handleWidth, viewWidth - handleWidth - rightOffset, true);
                    }
                    return true;
                } else if (rightDragging && !leftDragging) {
                    if (markListener != null) {
                        markListener.onRangeChanged(leftHandleX + handleWidth, viewWidth - handleWidth - rightOffset, true);
                    }
                    return true;
                } else if(markDragging) {
                    if(markListener != null) {
                        // The marker reports its pixel x, and VideoSeekLayout turns that x into a
                        // time.
                        markListener.onMarkMoved(markX);
                    }
                }

            }
            break;
        }

        return super.onTouchEvent(motionEvent);
    }

    /**
     * Vibrates only for the first clamp of a gesture, because firstTouchPending is set again only
     * on touch down.
     */
    private void vibrateOnce() {
        if(firstTouchPending) {
            ScreenInfo.vibrate(ScreenInfo.findActivityFromContext(mContext));
            firstTouchPending = false;
        }
    }


}
