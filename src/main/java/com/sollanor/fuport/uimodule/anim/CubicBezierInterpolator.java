/*
 * Maps animation progress through a cubic Bezier curve from (0,0) to (1,1) with two given control
 * points. Newton's method finds the curve parameter t whose x equals the input, and the method
 * then returns y at that t. Control-point y values are not range-checked, so output may go below 0
 * or above 1.
 */
package com.sollanor.fuport.uimodule.anim;

import android.graphics.PointF;
import android.view.animation.Interpolator;

public final class CubicBezierInterpolator implements Interpolator {
    protected PointF startPoint, endPoint;
    protected PointF coefA, coefB, coefC;

    private static final double KEPSILON = 0.001;

    private CubicBezierInterpolator(PointF startPoint, PointF endPoint) throws IllegalArgumentException {
        coefA = new PointF();
        coefB = new PointF();
        coefC = new PointF();

        if (startPoint.x < 0.0f || startPoint.x > 1.0f) {
            throw new IllegalArgumentException("startX value must be in the range [0, 1]");
        }

        if (endPoint.x < 0.0f || endPoint.x > 1.0f) {
            throw new IllegalArgumentException("endX value must be in the range [0, 1]");
        }

        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    private CubicBezierInterpolator(float startX, float startY, float endX, float endY) {
        this(new PointF(startX, startY), new PointF(endX, endY));
    }

    /**
     * 控制点坐标(startX, startY，endX, endY)，以起点(0,0)、终点(1,1)计算，
     * startX和endX的范围是0-1
     */
    public CubicBezierInterpolator(double startX, double startY, double endX, double endY) {
        this((float) startX, (float) startY, (float) endX, (float) endY);
    }

    @Override
    public final float getInterpolation(float v) {
        float t = v;
        // Runs up to 13 Newton steps starting from t = v; if no step lands within KEPSILON, the
        // last t is used.
        for (int i = 1; i < 14; i++) {

            coefC.x = 3 * startPoint.x;
            coefB.x = 3 * (endPoint.x - startPoint.x) - coefC.x;
            // These are the power-form coefficients of x(t) = a t^3 + b t^2 + c t, with the
            // curve's endpoints fixed at 0 and 1.
            coefA.x = 1 - coefC.x - coefB.x;
            float f = (((coefA.x * t + coefB.x) * t) + coefC.x) * t - v;
            if (Math.abs(f) < KEPSILON) {
                break;
            }
            // coefC.x + t * (2 * coefB.x + 3 * coefA.x * t) -> f`(t)
            t -= f / (coefC.x + t * (2 * coefB.x + 3 * coefA.x * t));      // Newton step
        }

        coefC.y = 3 * startPoint.y;
        coefB.y = 3 * (endPoint.y - startPoint.y) - coefC.y;
        coefA.y = 1 - coefC.y - coefB.y;
        // Example with control points (0.33, 0) and (0.67, 1) at v = 0.5: cx = 0.99, bx = 0.03 and
        // ax = -0.02 give x(0.5) = 0.5, so t = 0.5; then cy = 0, by = 3 and ay = -2 give y = 0.5.
        return t * (((coefA.y * t + coefB.y) * t) + coefC.y);
    }
}
