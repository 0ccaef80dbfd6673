/*
 * An ImageView that measures itself at exactly its layout-param size when that size is larger than
 * the screen, instead of at the size its parent allows; otherwise it measures as a normal
 * ImageView.
 */
package com.sollanor.fuport.uimodule.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.sollanor.fuport.common.bitmap.ScreenInfo;

public class ScaleImageView extends ImageView {

    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ScaleImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Layout params must be set before measuring, which holds once the view has a parent.
        ViewGroup.LayoutParams params = getLayoutParams();

        int height = params.height;
        int width = params.width;

        // Larger than the screen: measure exactly at the layout size.
        if (width > ScreenInfo.getDisplayMetrics().widthPixels || height > ScreenInfo.getDisplayMetrics().heightPixels){
            // MATCH_PARENT and WRAP_CONTENT are negative, so they keep the parent's spec. Example:
            // on a 1080x1920 screen with width 1500 and height WRAP_CONTENT, width is measured
            // exactly at 1500 and height as the parent allows.
            if (width >= 0) widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            if (height >= 0) heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
