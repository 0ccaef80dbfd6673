/*
 * Vertical color strip that turns the finger's y position during a drag into a color and passes it
 * to the listener. Only move events report, so a tap without movement selects nothing. The strip's
 * height is taken as a fixed 129 dp, not the view's measured height.
 */
package com.sollanor.fuport.editor.panel.text;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.lm.components.utils.DisplayUtils;

public class ColorPicker extends AppCompatImageView {

    final int[] colors;
    int mHeight;
    private ColorChangeListener colorListener;
    int mCurrentColor;

    public interface ColorChangeListener {
        void onColorChanged(int color);
    }

    public ColorPicker(Context context) {
        super(context);
        mHeight = DisplayUtils.dpToPx(129);
        colors = new int[] {-653304, -306041, -3719169, -8163853, -15168260, -16668417, -13763667, -4456617, -5632,
                -29142, -178159};
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeight = DisplayUtils.dpToPx(129);
        colors = new int[] {-653304, -306041, -3719169, -8163853, -15168260, -16668417, -14885715, -4456617, -5632,
                -29142, -178159};
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:

                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // Integer division happens before the conversion to float. Example: mHeight of 387
                // px with 11 colors gives bands of 35, so y = 100 falls in band 2 and picks
                // colors[8].
                float height = mHeight / colors.length;
                // The top 5 dp give black and the bottom 5 dp give white.
                if (y <= DisplayUtils.dpToPx(5)) {
                    mCurrentColor = Color.parseColor("#000000");
                } else if (y >= mHeight - DisplayUtils.dpToPx(5)) {
                    mCurrentColor = Color.parseColor("#FFFFFF");
                } else {
                    int index = (int) (y / height);
                    if (index < 0) {
                        index = 0;
                    }
                    if (index >= colors.length) {
                        index = colors.length - 1;
                    }
                    // The index is reversed, so the top band maps to the last array entry and the
                    // bottom band to the first.
                    mCurrentColor = colors[colors.length - 1 - index];
                }
                // Called on every move, so the listener must be set before the first drag.
                colorListener.onColorChanged(mCurrentColor);
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }

        return true;
    }

    public void setColorPickerCallBack(ColorChangeListener colorLsn) {
        colorListener = colorLsn;
    }
}
