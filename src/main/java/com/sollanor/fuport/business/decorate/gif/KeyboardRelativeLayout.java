/*
 * RelativeLayout that stores a KeyboardListener and reports a keyboard height; the one- and
 * two-argument constructors delegate to the three-argument one with a null attribute set and a
 * zero default style.
 */
package com.sollanor.fuport.business.decorate.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class KeyboardRelativeLayout extends RelativeLayout {
    private KeyboardListener keyboardListener;

    private boolean keyboardVisible = false;
    private int keyboardHeight = 0;
    private int lastKeyboardHeight = -1;

    public KeyboardRelativeLayout(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public KeyboardRelativeLayout(Context context) {
        this(context, null, 0);
    }

    public KeyboardRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Declares no methods, so a listener carries no callbacks.
     */
    public interface KeyboardListener {
    }

    public void setKeyboardListener(KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    public KeyboardListener getKeyboardListener() {
        return keyboardListener;
    }

    /**
     * Returns the stored height, which starts at 0 and is not changed by this class.
     */
    public int getKeyboardHeight() {
        return keyboardHeight;
    }
}
