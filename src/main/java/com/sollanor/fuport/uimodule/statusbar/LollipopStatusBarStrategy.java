/*
 * From Lollipop the window paints its own status bar, so the color is set directly instead of
 * being faked with an added view.
 */
package com.sollanor.fuport.uimodule.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
class LollipopStatusBarStrategy extends StatusBarStrategyBase {

    @Override
    public final void setStatusBarColor(@NonNull Activity context, int colorId) {
        if (context == null) {
            throw new NullPointerException("context cannot be null!");
        }

        Window win = context.getWindow();
        // Non-translucent status plus drawing system bar backgrounds; the window then paints the bar
        // itself with setStatusBarColor.
        win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Content is laid out behind the status bar with stable insets; these flags replace any
        // system UI visibility flags set before.
        win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        win.setStatusBarColor(ContextCompat.getColor(context, colorId));

        // The navigation bar turns black whatever colorId is.
        context.getWindow().setNavigationBarColor(Color.BLACK);
    }

    /**
     * No light status bar mode exists before M; MarshmallowStatusBarStrategy overrides this.
     */
    @Override
    public void setLightStatusBar(@NonNull Activity context) {

    }
}
