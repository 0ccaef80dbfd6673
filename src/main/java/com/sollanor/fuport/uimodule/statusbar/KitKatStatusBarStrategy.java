/*
 * Emulates a colored status bar on KitKat, where the window cannot paint one. The bar is made
 * translucent so content draws beneath it. Unless the window is fullscreen or the resolved color
 * is 0, the content's first child is pushed down by the status bar height. A view of that height,
 * filled with the color, is then added on top.
 */
package com.sollanor.fuport.uimodule.statusbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

@TargetApi(Build.VERSION_CODES.KITKAT)
final class KitKatStatusBarStrategy extends StatusBarStrategyBase {


    @Override
    public final void setStatusBarColor(@NonNull Activity context, @ColorRes int colorId) {
        if (context == null) {
            throw new NullPointerException("context cannot be null!");
        }
        Window win = context.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();

        win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int statusBarColor = ContextCompat.getColor(context, colorId);

        if (((winParams.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) && statusBarColor != 0) {
            ViewGroup decorViewGroup = (ViewGroup) win.findViewById(android.R.id.content);

            // Without this padding the first child would start under the translucent bar, and the
            // colored strip would cover its top.
            decorViewGroup.getChildAt(0).setPadding(0, getStatusBarHeight(context), 0, 0);

            View view = new View(context);
            view.setBackgroundColor(statusBarColor);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight(context));

            // Each call adds another strip; none added earlier is removed.
            win.addContentView(view, layoutParams);
        }
    }

    @Override
    public final void setLightStatusBar(@NonNull Activity context
    ) {
    }
}
