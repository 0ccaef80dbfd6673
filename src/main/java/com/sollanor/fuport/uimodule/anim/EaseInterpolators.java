/*
 * Factory methods, each returning a new CubicBezierInterpolator with fixed control points.
 */
package com.sollanor.fuport.uimodule.anim;

import android.view.animation.Interpolator;

public final class EaseInterpolators {
    public static Interpolator easeInOutSoft() {
        return new CubicBezierInterpolator(0.33, 0.00, 0.67, 1.00);
    }

    public static Interpolator easeOvershoot() {
        // The second control y of 1.96 pushes output above 1 mid-curve, to about 1.26 at t = 0.8,
        // before it returns to 1 at the end.
        return new CubicBezierInterpolator(0.01, 0.00, 0.17, 1.96);
    }

    public static Interpolator easeInStrong() {
        return new CubicBezierInterpolator(0.54, 0, 0.94, 0.74);
    }

    public static Interpolator easeOutSoft() {
        return new CubicBezierInterpolator(0.06, 0.26, 0.46, 1);
    }

    public static Interpolator easeOutDecelerate() {
        return new CubicBezierInterpolator(0, 0, 0.2, 1);
    }
}
