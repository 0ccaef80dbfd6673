/*
 * Draws outlined text through a private plain TextView, strokeLayer, which mirrors this view's
 * text, layout params, measure specs and bounds. strokeLayer is painted in STROKE style with the
 * stroke color and drawn onto the same canvas before the normal text, so the fill lands on top of
 * the outline. The stroke is configured once from XML attributes, and only when strokeColor is
 * set.
 */
package com.sollanor.fuport.business.decorate.gif;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.sollanor.fuport.uimodule.R;

/**
 * 带描边的文本框
 */
public class StrokeTextView extends AppCompatTextView {
    private int strokeColor;
    private float mStrokeWidth;
    /**
     * Not added to any parent; this view measures, lays out and draws it itself.
     */
    private TextView strokeLayer = null;

    /**
     * Without attributes no stroke is configured, so strokeLayer draws its text with its default
     * filled paint under this text.
     */
    public StrokeTextView(Context context) {
        super(context);
        strokeLayer = new TextView(context);
        init(null);
    }

    /**
     * Building strokeLayer from the same attributes gives it the same text attributes as this
     * view.
     */
    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeLayer = new TextView(context, attrs);
        init(attrs);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokeLayer = new TextView(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrSet) {
        if (attrSet != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrSet, R.styleable.StrokeTextView);
            // The stroke is applied only when strokeColor is given, so a width alone is ignored.
            // The width defaults to 1 and is rounded to whole pixels, e.g. 1.5dp at density 2
            // gives 3.
            if (ta.hasValue(R.styleable.StrokeTextView_strokeColor)) {
                //描边宽度
                float strokeWidth = ta.getDimensionPixelSize(R.styleable.StrokeTextView_strokeWidth, 1);
                //描边颜色
                int strokeColor = ta.getColor(R.styleable.StrokeTextView_strokeColor, Color.BLACK);
                applyStroke(strokeWidth, strokeColor);
            }
            ta.recycle();
        }
    }

    private void applyStroke(float width, int strokeColor) {
        this.mStrokeWidth = width;
        this.strokeColor = strokeColor;
        updateStrokePaint();
    }

    private void updateStrokePaint() {
        // 背景textview只绘制文字轮廓
        TextPaint paint = strokeLayer.getPaint();
        paint.setStrokeWidth(mStrokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        strokeLayer.setTextColor(strokeColor);
        // Gravity is copied only now, so later setGravity calls on this view are not mirrored.
        strokeLayer.setGravity(getGravity());
        invalidate();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        strokeLayer.setLayoutParams(params);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        CharSequence stroke = strokeLayer.getText();
        // 背景textview和前景textview的文字保持相同
        if (stroke == null || !stroke.equals(getText())) {
            strokeLayer.setText(getText());
            postInvalidate();
        }
        strokeLayer.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        strokeLayer.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Text is set again on every draw, and the outline is drawn first so the fill sits on top
        // of it.
        strokeLayer.setText(getText());
        strokeLayer.draw(canvas);
        super.onDraw(canvas);
    }
}
