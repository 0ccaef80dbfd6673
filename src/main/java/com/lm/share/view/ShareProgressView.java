/*
 * Draws a circular progress ring: a full background circle and, on top, an arc that starts at the
 * top and sweeps clockwise in proportion to progress 0 to 100. Size, centre, radius and arc bounds
 * are fixed once in the constructor, and onMeasure always reports that size. setUpProgress
 * converts progress to a sweep angle and redraws.
 */
package com.lm.share.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lm.components.utils.DisplayUtils;
import com.lm.share.R;

/**
 * 分享页中进度显示
 */
public class ShareProgressView extends View {
    int viewWidth;
    int viewHeight;

    //扫过的角度
    int sweepAngle;
    //中间圆的半径
    float mRadius;
    //背景弧线填充颜色
    int bgColor;
    //上面部分弧线的填充颜色
    int progressColor;
    //弧线的中心
    float centerX, centerY;
    //弧线所在的矩形区域
    RectF arcRect;
    //弧线宽度
    float strokeWidth;

    //上面弧线画笔
    Paint progressPaint;
    //背景弧线画笔
    Paint bgPaint;

    //宽度默认值
    public static final int DEFAULT_WIDTH = DisplayUtils.dpToPx(65.0f);
    //高度默认值
    public static final int DEFAULT_HEIGHT = DisplayUtils.dpToPx(65.0f);

    public ShareProgressView(Context context) {
        this(context, null);
    }

    public ShareProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewWidth = DEFAULT_WIDTH;
        viewHeight = DEFAULT_HEIGHT;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShareProgressView, defStyleAttr, 0);
        try {
            // The ViewWidth attribute overrides the default and also sets the height, so the view
            // is always square.
            viewWidth = typedArray.getDimensionPixelSize(R.styleable.ShareProgressView_ViewWidth, DEFAULT_WIDTH);
            viewHeight = viewWidth;
        } catch (Exception e) {
        } finally {
            typedArray.recycle();
        }

        bgColor = getResources().getColor(R.color.remark_bg_color);
        progressColor = getResources().getColor(R.color.app_color);
        strokeWidth = DisplayUtils.dpToPx(5.5f);
        //设置半径，设置有默认值
        mRadius = DisplayUtils.dpToPx(22.5f);

        centerX = viewWidth / 2;
        centerY = viewHeight / 2;

        // The radius comes from the width, replacing the 22.5dp value, so the ring fits inside the
        // view: with viewWidth 195 and a 16 px stroke, centre 97 (integer division) and radius 81.
        mRadius = centerX - strokeWidth;

        progressPaint = new Paint();
        //设置画笔前端为圆弧
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
        //设置画笔为空心
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);

        bgPaint = new Paint();
        bgPaint.setColor(bgColor);
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(strokeWidth);

        float mLeft = centerX - mRadius;
        float mTop = centerY - mRadius;
        float mRight = centerX + mRadius;
        float mBottom = centerY + mRadius;
        arcRect = new RectF(mLeft, mTop, mRight, mBottom);
        sweepAngle = 0;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制背景圆
        canvas.drawArc(arcRect, 270, 360, false, bgPaint);
        //绘制弧面
        canvas.drawArc(arcRect, 270, sweepAngle, false, progressPaint);

    }

    /**
     * 设置进度
     */
    public void setUpProgress(int currentProgress) {
        // Out-of-range input is clamped: negatives give an empty arc, 100 or more a full circle;
        // in between, 67 gives 360 × 67 / 100 = 241.2, stored as 241 degrees.
        if (currentProgress < 0) {
            sweepAngle = 0;
            invalidate();
            return;
        }
        if (currentProgress >= 100) {
            sweepAngle = 360;
            invalidate();
            return;
        }
        //记录实时扫过的角度
        sweepAngle = (int) (360 * currentProgress / 100f);
        //进行重绘
        invalidate();
    }

    /**
     * Ignores the parent's measure specs and always reports the size fixed in the constructor.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //设置宽高
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * Changes only the progress paint; the new colour shows at the next draw.
     */
    public void setProgressCircleColor(int color) {
        progressPaint.setColor(color);
    }
}
