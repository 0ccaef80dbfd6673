/*
 * Button that dims itself while pressed. The constructor reads the pressed alpha from the
 * pressFloat styleable attribute and falls back to 0.5. onTouchEvent then switches between that
 * value and full opacity before letting the base class handle the touch.
 */
package com.sollanor.fuport.decorate;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

import com.sollanor.fuport.uimodule.R;

public class CommonButton extends AppCompatButton {

float normalAlpha=1f;
float pressedAlpha=.5f;
    float mAlpha;


    public CommonButton(Context context,AttributeSet attrs,int defStyle){
        super(context, attrs, defStyle);
        // defStyle is passed as the default style attribute, and the two shorter constructors pass
        // 0 for it.
        TypedArray ta=context.obtainStyledAttributes(attrs,R.styleable.CommonButton,defStyle,0);
        mAlpha=ta.getFloat(R.styleable.CommonButton_pressFloat,pressedAlpha);
        ta.recycle();
    }

    public CommonButton(Context context, AttributeSet attributeSet) {
        this(context,attributeSet,0);
    }

    public CommonButton(Context context) {
        this(context,null);
    }

    /**
     * 通过按钮按压的时候改变透明度实现按压效果。
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        // Only down, up and cancel change alpha, so a move that leaves the button keeps the
        // pressed alpha until up or cancel arrives.
        switch (action){
            case MotionEvent.ACTION_DOWN:
                setAlpha(mAlpha);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                setAlpha(normalAlpha);
                break;
        }
        // Delegating keeps normal click handling, because the alpha change does not consume the
        // event.
        return super.onTouchEvent(event);
    }
}
