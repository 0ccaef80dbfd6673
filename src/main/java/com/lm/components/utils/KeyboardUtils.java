/*
 * Shows and hides the soft keyboard for an EditText through InputMethodManager. Every show entry
 * point passes through showSoftInputInternal. It makes the view visible and focused, asks the
 * input method to show, then puts the cursor at the end of the text. A static height value can be
 * stored through setHeight.
 */
package com.lm.components.utils;

import android.content.Context;
import android.os.ResultReceiver;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class KeyboardUtils {

    public static int mHeight;

    public static void setHeight(int i) {
        mHeight = i;
    }

    private static void showSoftInputInternal(EditText editText, int i, boolean z, ResultReceiver resultReceiver) {
        if (editText == null) {
            return;
        }
        // The view must be visible and focused before the input method will attach to it.
        editText.setVisibility(View.VISIBLE);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        ((InputMethodManager) editText.getContext().getSystemService("input_method")).showSoftInput(editText, 0, resultReceiver);
        // Moving the selection to the text length places the caret after any existing text, so
        // typing appends instead of inserting at the start.
        if (editText.getText().toString().length() > 0) {
            editText.setSelection(editText.getText().length());
        }
    }

    public static void showSoftInputDefault(EditText editText) {
        showSoftInput2(editText);
    }

    /**
     * The ResultReceiver is passed straight to showSoftInput, which reports whether the keyboard
     * was shown or hidden.
     */
    public static void showSoftInputWithReceiver(EditText editText, ResultReceiver resultReceiver) {
        showSoftInputInternal(editText, 0, true, resultReceiver);
    }

    /**
     * Hiding uses the EditText's window token, so the view must be attached to a window for the
     * request to reach the right window.
     */
    public static void hideSoftInput(Context context, EditText editText) {
        if (editText == null || context == null) {
            return;
        }
        ((InputMethodManager) context.getSystemService("input_method")).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void showSoftInput2(EditText editText) {
        if (editText == null) {
            return;
        }
        showSoftInputInternal(editText, 0, true, null);
    }
}
