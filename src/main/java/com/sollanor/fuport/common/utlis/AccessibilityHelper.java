/*
 * Sets an accessibility content description on a view, doing nothing when the view is null.
 */
package com.sollanor.fuport.common.utlis;

import android.view.View;

public final class AccessibilityHelper {
    public static void setContentDescription(View view, String contentDescription) {
        if (view == null) {
            return;
        }
        view.setContentDescription(contentDescription);
    }
}
