/*
 * Draws the circular viewfinder mask over the preview with a GridCircle sized to the screen width.
 * Nothing is drawn until update has run: it pulls the current layout from GridCameraManager, sizes
 * the circle and requests a redraw. On tablet layouts the circle is fitted to the view's height.
 * Elsewhere it sits in a 3:4 area, either centred in that area or just below the top bar,
 * depending on the full-height setting.
 */
package com.lemon.faceu.plugin.camera.grid;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.sollanor.fuport.common.bitmap.ScreenInfo;
import com.sollanor.fuport.libcamera.R;
import com.lm.components.utils.CompositeDeviceChecker;

public class GridStatusView extends View {
    int colorWhite;
    GridLayout gridStruct;
    int gridType;

    public GridCircle gridCircle = new GridCircle();

    public GridStatusView(Context context) {
        super(context);
        init(context);
    }

    public GridStatusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GridStatusView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.colorWhite = ContextCompat.getColor(context, R.color.white);
    }

    boolean ready = false;

    /**
     * A GONE view is skipped and stays not ready; getGridStruct installs the default layout if
     * none was set.
     */
    public final void update() {
        if (getVisibility() == GONE) {
            return;
        }
        this.gridStruct = GridCameraManager.getInstance().getGridStruct();
        this.gridType = this.gridStruct.gridType;
        this.applyScreenWidth();
        this.ready = true;
        invalidate();
    }

    private void applyScreenWidth() {
        int screenWidth = ScreenInfo.getDisplayMetrics().widthPixels;
        this.gridCircle.setWidth(screenWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!this.ready) {
            return;
        }

        if (CompositeDeviceChecker.INSTANCE.isTabletLayout()) {
            GridCircle circle = this.gridCircle;
            int height = getHeight();
            canvas.save();
            // Shrinks the radius by the excess of width over height so the hole's inner edge meets
            // the top and bottom. Width 1600 and height 1200 give top 200, radius ≈ 931.4 and
            // stroke ≈ 662.7, so the inner edge is 600, half the height.
            float top = (circle.width - height) / 2f;

            canvas.drawCircle(circle.width / 2f, height / 2, circle.mRadius - top, circle.mPaint);
            canvas.restore();
        } else {
            GridCircle circle = this.gridCircle;
            canvas.save();
            // Clips to the width by ceil(width × 4/3), for example 1080 by 1440, so the wide
            // stroke stays inside the 3:4 area.
            canvas.clipRect(0, 0, circle.width, (float)Math.ceil(circle.width * circle.heightRatio));

            if (circle.useFullHeight) {
                canvas.drawCircle(circle.width / 2f,  circle.width * circle.heightRatio / 2f, circle.mRadius, circle.mPaint);
            }
            else {
                // Without full height, the circle is centred in a width-sized square that starts
                // just below the top bar.
                canvas.drawCircle(circle.width / 2f,  GridCircle.topBarHeight + circle.width / 2f, circle.mRadius, circle.mPaint);
            }


            canvas.restore();
        }
    }
}
