/*
 * Passes per-frame face state and a strength setting to a multi-image filter's shader through
 * three uniforms. initLocations looks up the locations of "disableEffect", "unuseBeautify" and
 * "strength". updateFrameData and setStrength store values that setUniforms later writes, so they
 * should run before setUniforms for a draw to see current data. setUniforms skips any uniform
 * whose location is -1, which OpenGL returns when the program has no such active uniform.
 */
package com.lemon.faceu.openglfilter.gpuimage.beauty;

import android.opengl.GLES20;

import com.lemon.faceu.openglfilter.gpuimage.config.FilterConfig;
import com.lemon.faceu.openglfilter.gpuimage.config.MultiImageFilter;
import com.lm.camerabase.common.ObjectInfoCache;
import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.detect.FaceTracker;

public final class BeautifyFilter extends MultiImageFilter implements FilterConfig {
    private int disableEffectLocation;
    private int unuseBeautifyLocation;
    private int strengthLocation;

    // 1 when no face is detected and the cache flag is off
    private int noFaceFlag;
    private float strength;

    private int filterId;
    private int filterType;

    public boolean mouthCheckEnabled;
    public int triggerType;
    public int mType;

    @Override
    public final void initLocations() {
        super.initLocations();
        disableEffectLocation = GLES20.glGetUniformLocation(getProgramId(), "disableEffect");
        unuseBeautifyLocation = GLES20.glGetUniformLocation(getProgramId(), "unuseBeautify");
        strengthLocation = GLES20.glGetUniformLocation(getProgramId(), "strength");
    }

    @Override
    public final void setUniforms(int i) {
        super.setUniforms(i);
        if (-1 != this.disableEffectLocation) {
            // An argument of -1 sends 2 and takes precedence over the mouth check.
            if (i == -1) {
                GLES20.glUniform1i(this.disableEffectLocation, 2);
            } else if (this.mouthCheckEnabled) {
                // triggerType picks a single test: 0 uses isMouthOpen, 17 uses isEyeBlink, and 5
                // uses isFirstFaceOpenMouth. Any other triggerType leaves this false, so 0 is
                // sent.
                boolean mouthOpen = (this.triggerType == 0 && this.frameData.isMouthOpen())
                        || (this.triggerType == 17 && this.frameData.isEyeBlink())
                        || (5 == this.triggerType && this.frameData.isFirstFaceOpenMouth());

                if (mouthOpen) {
                    GLES20.glUniform1i(this.disableEffectLocation, 1);
                } else {
                    GLES20.glUniform1i(this.disableEffectLocation, 0);
                }
            } else {
                GLES20.glUniform1i(this.disableEffectLocation, 0);
            }
        }

        if (-1 != this.unuseBeautifyLocation) {
            GLES20.glUniform1i(this.unuseBeautifyLocation, this.noFaceFlag);
        }

        if (-1 != this.strengthLocation) {
            GLES20.glUniform1f(this.strengthLocation, this.strength);
        }
    }

    @Override
    public final FaceTracker[] updateFrameData(DetectResult detectResult, int width, int height) {
        FaceTracker[] faceTrackerArr = super.updateFrameData(detectResult, width, height);
        // The flag is 0 when at least one face was detected or the cache is enabled, and 1 only
        // when neither holds.
        if (this.frameData.faceCount > 0 || ObjectInfoCache.SingletonHolder.instance.isEnabled) {
            this.noFaceFlag = 0;
        } else {
            this.noFaceFlag = 1;
        }
        return faceTrackerArr;
    }

    @Override
    public final void setStrength(int i) {
        // Clamps the input to 0..100 and inverts it into 0.0..1.0, so a higher input gives a lower
        // uniform. For example, 30 gives (100 - 30) / 100 = 0.7, -5 gives 1.0, and 150 gives 0.0.
        if (i <= 0) {
            this.strength = 1.0f;
        } else if (i >= 100) {
            this.strength = 0.0f;
        } else {
            this.strength = ((float) (100 - i)) / 100.0f;
        }
    }

    @Override
    public final String getFilterId() {
        // A zero or negative id gives null instead of "0".
        if (this.filterId > 0) {
            return String.valueOf(this.filterId);
        }
        return null;
    }

    @Override
    public final int getType() {
        return this.filterType;
    }

    protected BeautifyFilter() {
        super(null, null);
    }
}
