/*
 * A plain View subclass that adds no behavior; both constructors just forward to View.
 */
package com.lemon.faceu.plugin.camera.misc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The face-detection overlay of the camera layout (fv_face_detect). The camera fragment only looks
 * it up; it draws nothing of its own.
 */
public class FaceView extends View {
    public FaceView(Context context) {
        super(context);
    }

    /**
     * The two-argument constructor is the one that XML inflation calls.
     */
    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
