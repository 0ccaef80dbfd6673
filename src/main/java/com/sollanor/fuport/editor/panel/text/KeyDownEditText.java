/*
 * EditText that reports the Back key to a listener before the input method sees it, and wraps its
 * input connection. A key reaches the Back check only when it is a down event and the
 * InputMethodManager reports itself active. Every other case falls through to the base dispatch.
 * Back is consumed only while the listener is still reachable.
 */
package com.sollanor.fuport.editor.panel.text;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

import java.lang.ref.WeakReference;

public class KeyDownEditText extends AppCompatEditText {

    /**
     * Held weakly, so the caller must keep its own strong reference, or the callback stops firing
     * and Back passes through.
     */
    WeakReference<KeyDownListener> keyDownListener;
    Context mContext;

    public KeyDownEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public interface KeyDownListener {
        void onBackPressed();
    }

    public void setKeyDownLsn(KeyDownListener keyDownLsn) {
        keyDownListener = new WeakReference<>(keyDownLsn);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (null != event && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (null != mContext) {
                // With no input method active, Back goes to the normal handling instead of the
                // listener.
                if (!((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).isActive()) {
                    return super.dispatchKeyEventPreIme(event);
                }
            } else {
                return super.dispatchKeyEventPreIme(event);
            }
        } else {
            return super.dispatchKeyEventPreIme(event);
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (null != keyDownListener && null != keyDownListener.get()) {
                keyDownListener.get().onBackPressed();
                return true;
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorinfo) {
        InputConnection inputconnection = super.onCreateInputConnection(editorinfo);
        // clear IME_FLAG_NO_ENTER_ACTION
        editorinfo.imeOptions = editorinfo.imeOptions & 0xBFFFFFFF;

        return new KeyDownInputConnection(inputconnection);
    }

    final class KeyDownInputConnection extends InputConnectionWrapper {
        public KeyDownInputConnection(InputConnection inputconnection) {
            // Passing false makes the wrapper not mutable, so its target cannot be replaced
            // through setTarget.
            super(inputconnection, false);
        }

        @Override
        public final boolean finishComposingText() {
            if (null != keyDownListener && null != keyDownListener.get()) {
                keyDownListener.get();
            }
            return super.finishComposingText();
        }
    }
}
