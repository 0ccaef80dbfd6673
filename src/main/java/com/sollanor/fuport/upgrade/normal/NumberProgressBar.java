/*
 * Gives a ProgressBar the platform horizontal style whether built in code or from XML, and fixes
 * its maximum so callers pass percentages directly.
 */
package com.sollanor.fuport.upgrade.normal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The horizontal bar that shows the APK download progress, 0 to 100, in the upgrade dialog.
 */
public class NumberProgressBar extends ProgressBar {
    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        // Passing the style attribute as defStyleAttr makes the bar horizontal even when the
        // layout sets no style of its own.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }
}
