/*
 * Draws a grid of evenly spaced horizontal and vertical lines across the whole view, with line
 * count, width and colour read from XML attributes. A global layout listener, registered only
 * while the view is attached, caches the view size, and onDraw lays out the lines from that cached
 * size. setShow toggles the view between VISIBLE and GONE.
 */
package com.sollanor.fuport.core.camera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;

import com.sollanor.fuport.facade.R;
import com.lemon.faceu.sdk.utils.Logger;

/**
 * 参考线view
 */
public class GuideLineView extends View {
    private Paint paint;
    private int color;
    /**
     * These stay 0 until the first layout pass; the rowNumber checks in onDraw then skip drawing.
     */
    int viewWidth, viewHeight;
    //默认行数 2
    private int defaultNumber = 2;
    //默认宽度
    private int defaultWidth = 2;
    //偏移量 2
    private int offsetDivisor = 2;
    //行数
    private int rowNumber = defaultNumber;
    //列数
    private int columnNumber = defaultNumber;
    //线宽度
    private int lineWidth = defaultWidth;

    public GuideLineView(Context context) {
        this(context, null);
    }

    public GuideLineView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Without attributes, color keeps its default of 0 and the line width stays at 2.
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.GuideLineView);
            // getDimension returns pixels, which are truncated to int here.
            lineWidth = (int) typedArray.getDimension(R.styleable.GuideLineView_line_width, defaultNumber);
            rowNumber = typedArray.getInt(R.styleable.GuideLineView_row_number, defaultNumber);
            columnNumber = typedArray.getInt(R.styleable.GuideLineView_column_number, defaultNumber);
            color = typedArray.getColor(R.styleable.GuideLineView_line_color, getResources().getColor(android.R.color.white));
            typedArray.recycle();
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(lineWidth);
        paint.setColor(color);
    }

    public void setShow(boolean isShow) {
        setVisibility(isShow ? VISIBLE : GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is added on attach and removed on detach, so it is registered only while
        // the view is in a window.
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = () -> {
        viewWidth = getWidth();
        viewHeight = getHeight();
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing is skipped only when both counts are zero or negative. It is also skipped when
        // rowNumber exceeds either cached dimension.
        if (rowNumber <= 0 && columnNumber <= 0) {
            Logger.e("CompositionView", "lineWidthNumber and lineHeightNumber can't less than 0!");
            return;
        }
        //判断线刚需不能大于view宽度
        if (rowNumber > viewWidth) {
            Logger.e("CompositionView", "lineNumber can't exceed viewWidth!");
            return;
        }
        //判断线刚需不能大于view高度
        if (rowNumber > viewHeight) {
            Logger.e("CompositionView", "lineNumber can't exceed viewWidth!");
            return;
        }
        //绘制横线，画了N根线，  那么平分的段数就是n+1
        int mDiffHeight = viewHeight % (rowNumber + 1) / offsetDivisor;
        int heightDiv = viewHeight / (rowNumber + 1);
        for (int i = 1; i < rowNumber + 1; i++) {
            float vy = heightDiv * i + mDiffHeight;
            canvas.drawLine(0, vy, viewWidth, vy, paint);
        }
        //绘制竖线
        int mDiffWidth = viewWidth % (columnNumber + 1) / offsetDivisor;
        int widthDiv = viewWidth / (columnNumber + 1);
        for (int j = 1; j < columnNumber + 1; j++) {
            float vx = widthDiv * j + mDiffWidth;
            canvas.drawLine(vx, 0, vx, viewHeight, paint);
        }
    }
}
