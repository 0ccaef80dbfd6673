/*
 * Text view drawn as a rounded tooltip bubble with a curved arrow pointing down or up. Padding is
 * stored as the caller gave it and widened on the arrow side, so the text stays off the arrow.
 * onDraw paints the arrow and the bubble in one fill color beneath the text. The arrow's
 * horizontal position comes from an offset, and its orientation from attributes or setOrientation.
 */
package com.sollanor.fuport.uimodule.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.sollanor.fuport.uimodule.R;
import com.lm.components.utils.DisplayUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DialogTipsTextView extends AppCompatTextView {

    // 箭头朝向：0 向下，其他值向上
    @Retention(RetentionPolicy.SOURCE)
    @interface Orientation {
    }

    public static final float sqrt2 = (float) Math.sqrt(2);

    public static final int arrowWidth = DisplayUtils.dpToPx(10.0F);

    /**
     * The cast applies before the multiply: (int)(0.866 + 0.5) is 1, so this equals arrowWidth.
     */
    public static final int arrowHeight = (int) (Math.sqrt(3) / 2 + 0.5) * arrowWidth;

    public static final int cornerRadius = DisplayUtils.dpToPx(4.0F);

    private @DialogTipsTextView.Orientation
    int mOrientation = 0;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Path path;

    private RectF rect;

    /**
     * Arrow center offset x, offset from textView center.
     * <p>
     * Base arrowCenter = getWidth() / 2 + arrowOffsetX
     */
    private float arrowOffsetX;

    /**
     * These four fields hold the caller's padding without the arrow allowance, so setOrientation
     * can recompute the real padding.
     */
    private int paddingLeft = 0;

    private int mPaddingTop = 0;

    private int paddingRight = 0;

    private int paddingBottom = 0;

    {
        paint.setColor(0xFFFF5A84);
        path = new Path();
        rect = new RectF();
    }

    public DialogTipsTextView(Context context) {
        this(context, null);
    }

    public DialogTipsTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public DialogTipsTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DialogTipsTextView, defStyleAttr, 0);
        this.arrowOffsetX = typedArray.getDimension(R.styleable.DialogTipsTextView_arrowOffsetX, 0);
        this.mOrientation = typedArray.getInteger(R.styleable.DialogTipsTextView_arrowOrientation, 0);
        typedArray.recycle();

        // Reapplies padding through the override now that mOrientation has been read, so the arrow
        // space lands on the correct side.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        this.paddingLeft = left;
        this.mPaddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;

        if (mOrientation == 0) {
            // The arrow depth is arrowWidth/sqrt2, truncated. At 3x density arrowWidth is 30 px,
            // so 21 px is added.
            bottom = (int) (bottom + arrowWidth / sqrt2);
        } else {
            top = (int) (top + arrowWidth / sqrt2);
        }
        super.setPadding(left, top, right, bottom);
    }

    /**
     * Only stores the offset; the arrow moves at the next draw, since no invalidate is made here.
     */
    public void setArrowCenterOffsetX(float arrowOffsetX) {
        this.arrowOffsetX = arrowOffsetX;
    }

    public void setOrientation(@Orientation int orientation) {
        this.mOrientation = orientation;
        setPadding(paddingLeft, mPaddingTop, paddingRight, paddingBottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int viewWidth = getWidth();
        final int viewHeight = getHeight();

        // The width is halved as an integer before the offset is added. For example, width 200,
        // offset 0 and arrowWidth 30 put the base from 70 to 130 and the tip at 100.
        float arrowCenterX = viewWidth / 2 + arrowOffsetX;

        float arrowLeftX = arrowCenterX - arrowWidth;
        float arrowRightX = arrowCenterX + arrowWidth;
        float arrowLeftCtrX = arrowCenterX - arrowWidth / 2;
        float arrowRightCtrX = arrowCenterX + arrowWidth / 2;

        float arrowTipY;
        float arrowBaseY;
        float rectTop;
        float rectBottom;

        if (mOrientation == 0) {
            rectTop = 0;
            // The bubble overlaps the arrow base by 1 px so no seam shows between the two fills.
            rectBottom = viewHeight - arrowWidth / sqrt2 + 1;
            arrowTipY = viewHeight;
            arrowBaseY = arrowTipY - arrowWidth / sqrt2;
        } else {
            rectTop = arrowWidth / sqrt2 - 1;
            rectBottom = viewHeight;
            arrowTipY = 0;
            arrowBaseY = arrowTipY + arrowWidth / sqrt2;
        }

        path.moveTo(arrowLeftX, arrowBaseY);
        path.lineTo(arrowRightX, arrowBaseY);
        // Both control points lie on the base line, so each side leaves the base flat and sweeps
        // concavely into the tip.
        path.cubicTo(arrowRightX, arrowBaseY, arrowRightCtrX, arrowBaseY, arrowCenterX, arrowTipY);
        path.cubicTo(arrowCenterX, arrowTipY, arrowLeftCtrX, arrowBaseY, arrowLeftX, arrowBaseY);
        canvas.drawPath(path, paint);

        rect.set(0, rectTop, viewWidth, rectBottom);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        // The path is a field reused on every frame, so it must be emptied after drawing.
        path.reset();

        // The text is drawn last, over the bubble.
        super.onDraw(canvas);
    }

}
