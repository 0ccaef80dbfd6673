/*
 * Turns device orientation sensor angles into a Surface rotation constant. An
 * OrientationEventListener, enabled by start and disabled by stop, passes each raw angle to an
 * optional callback, then adjusts it by the CameraSettings rotation and mirror flag and buckets it
 * into mRotation. getDirection returns that value, or ROTATION_90 when built with fixedRotation.
 * The static lastOrientation keeps the last adjusted angle, shared by every instance.
 */
package com.lm.camerabase.detect;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.Surface;

import com.lm.camerabase.utils.CameraSettings;

public final class OrientationTracker {
    OrientationListener listener;
    public OrientationCallback callback;
    public int rawAngle;
    public int angle;
    public int orientationOffset;
    public int mRotation;
    public boolean locked;
    private boolean fixedRotation = false;
    public static int lastOrientation;
    public int lastRotation = -1;
    public boolean started = false;
    /**
     * The image provider's search for the face direction: frames without a face, the direction the
     * search started from, the direction tried now, and the rotation a found face confirmed.
     */
    public int missCount;
    public int baseDirection;
    public int faceDirection;
    public boolean confirmed;
    public int confirmedRotation = -1;

    /**
     * The listener is created but stays disabled until start; mRotation starts at ROTATION_90
     * before any sensor event.
     */
    public OrientationTracker(boolean fixedRotation, Context context) {
        listener = new OrientationListener(context);
        this.fixedRotation = fixedRotation;
        mRotation = Surface.ROTATION_90;
    }

    /**
     * The started guard keeps repeated calls from enabling twice; resetting mRotation drops any
     * value left from before the last stop.
     */
    public final void start() {
        if (started) {
            return;
        }
        started = true;
        mRotation = Surface.ROTATION_90;
        listener.enable();
    }

    public final void stop() {
        if (!started) {
            return;
        }
        started = false;
        listener.disable();
    }

    /**
     * With fixedRotation, this overwrites mRotation on every call, so sensor updates never show
     * through.
     */
    public final int getDirection() {
        if (fixedRotation) {
            mRotation = Surface.ROTATION_90;
        }
        return mRotation;
    }

    public interface OrientationCallback {
        void onOrientation(int orientation);
    }

    final class OrientationListener extends OrientationEventListener {
        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public final void onOrientationChanged(int orientation) {
            // The callback gets the raw sensor angle, before the adjustment below.
            if (callback != null) {
                callback.onOrientation(orientation);
            }

            // OrientationEventListener reports a negative angle when the device lies flat or the
            // angle is unknown; that case falls back to ROTATION_90.
            if (orientation < 0) {
                mRotation = Surface.ROTATION_90;
            } else {
                int rotation = CameraSettings.rotation;
                boolean mirror = CameraSettings.mirrored;

                // Subtracts the screen's rotation and, unless mirrored, reverses direction, then
                // normalises to 0–359. For example, 100 with rotation 90, not mirrored: 10, then
                // 350, which maps to ROTATION_90.
                orientation -= rotation % 360;
                if (!mirror) {
                    orientation = 360 - orientation;
                }
                // Before this line the value lies between -359 and 719, so adding 360 keeps it
                // non-negative before the modulo.
                orientation = (orientation + 360) % 360;

                // Boundaries overlap, and the earlier branch wins: 45 gives ROTATION_90, 135 gives
                // ROTATION_180, 225 gives ROTATION_270, and only 226 to 314 give ROTATION_0.
                if (0 <= orientation && orientation <= 45) {
                    mRotation = Surface.ROTATION_90;
                } else if (45 <= orientation && orientation <= 135) {
                    mRotation = Surface.ROTATION_180;
                } else if (135 <= orientation && orientation <= 225) {
                    mRotation = Surface.ROTATION_270;
                } else if ((315 <= orientation && orientation < 360)) {
                    mRotation = Surface.ROTATION_90;
                } else {
                    mRotation = Surface.ROTATION_0;
                }
            }
            // Holds the adjusted angle, or the raw negative value when the angle was unknown.
            lastOrientation = orientation;
        }
    }
}
