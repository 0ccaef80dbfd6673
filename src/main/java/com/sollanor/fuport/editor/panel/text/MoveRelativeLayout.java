/*
 * Bar that the user drags up and down by changing its top margin, and that reports a tap as an
 * edit request. Down records local and raw positions and stops the parent from intercepting. Each
 * move shifts the bar by the local y offset from the down point. Release with under 2 dp of raw
 * travel on both axes calls onEditClick. The parent must supply RelativeLayout.LayoutParams.
 */
package com.sollanor.fuport.editor.panel.text;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.sollanor.fuport.common.bitmap.ScreenInfo;
import com.lm.components.utils.DisplayUtils;

public class MoveRelativeLayout extends RelativeLayout {
    public int yLocation;
    int layoutWidth;
    int layoutHeight;
    public boolean touchable = true;
    int mScreenWidth = ScreenInfo.getDisplayMetrics().widthPixels;
    /**
     * Bounds the clamp in setUpViewLocation and defaults to the display height until
     * setParentHeight replaces it.
     */
    int parentHeight = ScreenInfo.getDisplayMetrics().heightPixels;
    Context mContext;
    float downY, downX, moveY, deltaY, upY, upX;
    float downRawY, downRawX;
    EditContentListener editListener;

    public void setYLocation(int yloc) {
        yLocation = yloc;
    }

    public void setParentHeight(int height) {
        parentHeight = height;
    }

    public interface EditContentListener {
        void onEditClick();
    }

    public MoveRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        layoutWidth = mScreenWidth;
        layoutHeight = DisplayUtils.dpToPx(40);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (!touchable) {
            return false;
        }
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downX = event.getX();
                downRawY = event.getRawY();
                downRawX = event.getRawX();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                moveY = event.getY();
                // Local y is measured from the view, which has already moved, so this delta is
                // incremental. Example: down at y 20 and the finger 10 px lower gives 30 and a
                // delta of 10; once the bar moves 10 px, the same finger reads about 20 again.
                deltaY = moveY - downY;
                setUpViewLocation(deltaY);
                break;
            case MotionEvent.ACTION_UP:
                // Raw coordinates are used because local ones shift with the view during the drag.
                upY = event.getRawY();
                upX = event.getRawX();
                if (Math.abs(upY - downRawY) < DisplayUtils.dpToPx(2)
                        && Math.abs(upX - downRawX) < DisplayUtils.dpToPx(2)) {
                    editListener.onEditClick();
                }
                break;
            default:
                break;
        }
        return true;
    }

    public void setUpViewLocation(float deltaY) {

        // The int cast truncates, so a delta of 0.7 px moves nothing.
        yLocation += (int) deltaY;
        // keep the layout inside the parent
        if (yLocation > parentHeight - getHeight()) {
            yLocation = parentHeight - getHeight();
        } else if (yLocation < 0) {
            yLocation = 0;
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.setMargins(0, yLocation, 0, 0);
        setLayoutParams(layoutParams);
    }

    public void setOnEditContent(EditContentListener lsn) {
        editListener = lsn;
    }

    public void setTouchAble(Boolean tAble) {
        touchable = tAble;
    }
}
