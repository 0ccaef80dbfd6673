/*
 * A ViewGroup that places its visible children in one row, starting at its right edge and moving
 * left, with the last child rightmost. Each child sits at top 0 with its measured size. It
 * measures the children with its own specs and takes its own size from the ViewGroup default.
 */
package com.sollanor.fuport.filter.facedecorate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class RtlLayout extends ViewGroup {
    public RtlLayout(Context context) {
        super(context);
    }

    public RtlLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public RtlLayout(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * For example, a width of 300 and children of 80 and 100 place the last child at 200–300 and
     * the one before it at 120–200. GONE children take no space, and a row wider than the view
     * runs to negative left positions.
     */
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int viewRight = 0;
        for (int k = getChildCount() - 1; k >= 0; k--) {
            View childView = getChildAt(k);
            if (childView.getVisibility() != View.GONE) {
                int childWidth = childView.getMeasuredWidth();
                int childHeight = childView.getMeasuredHeight();
                viewRight = childWidth + viewRight;
                int viewLeft = getMeasuredWidth() - viewRight;
                childView.layout(viewLeft, 0, childWidth + viewLeft, childHeight);
            }
        }
    }
}
