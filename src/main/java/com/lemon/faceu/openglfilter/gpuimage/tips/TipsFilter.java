/*
 * Builds a multi-image shader filter from a TipsConfig and feeds its shader with face landmark
 * data each frame. The constructor registers every tip image under basePath and, when imagePath is
 * set, points the source Uri at it. initLocations must run before setUniforms, because setUniforms
 * loops over the uniform arrays that initLocations creates. setUniforms then sets an orientation
 * code, one point per configured step and one direction vector per angle uniform.
 */
package com.lemon.faceu.openglfilter.gpuimage.tips;

import android.graphics.PointF;
import android.net.Uri;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.lemon.faceu.openglfilter.gpuimage.config.MultiImageFilter;

public final class TipsFilter extends MultiImageFilter {

    TipsConfig config;
    String basePath;

    public TipsFilter(String basePath, TipsConfig config) {
        super(basePath, vertexShader, config.fragmentShader);
        this.config = config;
        this.basePath = basePath;
        for (int i = 0; i < this.config.tipImages.length; ++i) {
            addFilePath(this.basePath + "/" + this.config.tipImages[i]);
        }
        if (!TextUtils.isEmpty(this.config.imagePath)) {
            this.sourceUri = Uri.parse(this.basePath + "/" + this.config.imagePath);
        }
        this.useLocalBitmaps = true;
    }

    /* Shader Parts */

    static final String vertexShader =
            "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    " \n" +
                    "varying vec2 textureCoordinate;\n" +
                    " \n" +
                    "void main()\n" +
                    "{\n" +
                    "    gl_Position = position;\n" +
                    "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                    "}";

    int[] locationUniforms;
    int[] angleUniforms;
    int orientationUniform;

    @Override
    public final void initLocations() {
        super.initLocations();
        this.locationUniforms = new int[config.steps.size()];
        for (int i = 0; i < this.locationUniforms.length; ++i) {
            // Uniform names run location0, location1, … with one per step, so the shader must
            // declare them in that order; a missing name yields -1.
            this.locationUniforms[i] = GLES20.glGetUniformLocation(getProgramId(), "location" + String.valueOf(i));
        }
        this.angleUniforms = new int[config.angleCount];
        for (int j = 0; j < this.angleUniforms.length; ++j) {
            this.angleUniforms[j] = GLES20.glGetUniformLocation(getProgramId(), "angle" + String.valueOf(j));
        }

        this.orientationUniform = GLES20.glGetUniformLocation(getProgramId(), "m_orientation");
    }

    PointF defaultPoint = new PointF(0,0);

    @Override
    public final void setUniforms(int textureId) {
        super.setUniforms(textureId);

        // Rotation modes map as 0→3, 1→1, 2→4, 3→2; any other mode leaves 0.
        int rotation = 0;
        switch (this.rotationMode) {
            case 0:
                rotation = 3;
                break;
            case 1:
                rotation = 1;
                break;
            case 2:
                rotation = 4;
                break;
            case 3:
                rotation = 2;
                break;
        }

        // Skipped when the shader declares no m_orientation uniform.
        if (-1 != this.orientationUniform) GLES20.glUniform1i(this.orientationUniform, rotation);

        for (int i = 0; i < this.locationUniforms.length; ++i) {
            TipsConfig.Step step = this.config.steps.get(i);
            // A step that asks for a face that was not detected gets (0,0), so the shader still
            // receives a defined value.
            if (step.faceIndex >= frameData.faceCount) {
                setVec2PointUniform(this.locationUniforms[i], defaultPoint);
            } else {
                setPointUniform(this.locationUniforms[i], step.faceIndex, step.pointIndex);
            }
        }

        for (int j = 0; j < this.angleUniforms.length; ++j) {
            if (j >= frameData.faceCount) {
                setVec2PointUniform(this.angleUniforms[j], new PointF(0, 0));
            } else {
                PointF[] faces = frameData.getFacePoints(j);

                float baseX = 0F;
                float baseY = -1 * 1F;

                // Vector from landmark 46 to landmark 43 of face j.
                float vecX = faces[43].x - faces[46].x;
                float vecY = faces[43].y - faces[46].y;

                // Despite its name, cosValue holds the angle between that vector and the base
                // (0,-1), taken as acos of the normalized dot product, in the range 0 to π. It is
                // negated when vecX is negative. Example: vec (1,0) gives acos(0) = π/2; vec
                // (0,-1) gives acos(1) = 0.
                float cosValue = (float)(Math.acos((baseX * vecX + baseY * vecY) / Math.sqrt(baseX * baseX + baseY * baseY) / Math.sqrt(vecX * vecX + vecY * vecY)));
                if (baseX > vecX) {
                    cosValue = -cosValue;
                }

                // sin(π/2−a) equals cos a and cos(π/2−a) equals sin a, so the uniform is (cos a,
                // sin a). For example, a = π/2 sends (0,1) and a = 0 sends (1,0).
                setVec2PointUniform(this.angleUniforms[j], new PointF((float)(Math.sin(Math.PI / 2.0 - cosValue)), (float)(Math.cos(Math.PI / 2.0 - cosValue))));
            }
        }
    }
}
