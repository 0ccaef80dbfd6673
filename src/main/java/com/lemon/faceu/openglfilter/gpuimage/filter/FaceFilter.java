/*
 * Builds a face-sticker shader filter from a FaceFilterConfig and feeds it face data on each
 * frame. The constructor rewrites the fragment shader, turning a "#define parameter" line into a
 * uniform, and registers texture paths. initLocations then looks up the uniform handles that
 * setUniforms uses each frame to upload orientation, landmark points, per-face rotation vectors,
 * trigger-driven animation values and strength. animValue and elapsedTime carry over between
 * frames and are cleared by resetState. parameterValue is shared by the shader uniform and the
 * SectionInfo slider methods.
 */
package com.lemon.faceu.openglfilter.gpuimage.filter;

import android.graphics.PointF;
import android.net.Uri;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.lemon.faceu.openglfilter.gpuimage.config.MultiImageFilter;
import com.lemon.faceu.openglfilter.gpuimage.config.SectionInfo;
import com.lm.components.utils.DirUtils;

public class FaceFilter extends MultiImageFilter implements SectionInfo {
    //关键点位置索引，范围为detect返回的人脸位置序号
    int[] locationUniforms;
    //人脸朝向
    int[] angleUniforms;

    int orientationLocation;
    //触发状态，眨眼 or 张嘴
    int detectLocation;
    //时间控制
    int timeLocation;

    /**
     * Animation time scaled by animCurve[6]; it is zeroed when no face is found, when animValue
     * drops below animCurve[5], or after it passes animCurve[7].
     */
    float elapsedTime;
    /**
     * Value sent to m_detect; a trigger frame sets it to 2.1, and on the next frame any value at
     * or above 1.9 is replaced by animCurve[0].
     */
    float animValue;

    /**
     * Zero point uploaded for location slots whose face was not detected.
     */
    PointF origin = new PointF(0.f, 0.f);

    FaceFilterConfig config;

    // 是不是包含 parameter 参数？
    boolean hasParameter = false;
    // parameter 参数值
    float parameterValue;
    String glslName;
    /**
     * -1 means the linked shader has no such uniform, and the upload for it is skipped.
     */
    int parameterLocation = -1;
    private int strengthLocation = -1;
    /**
     * Uploaded to the strength uniform; setStrength derives it inversely from a percent.
     */
    private float strength = 0f;

    private static String DEFAULT_VERTEX_SHADER =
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

    public FaceFilter(String resource, FaceFilterConfig config) {
        super(resource,
                TextUtils.isEmpty(config.vertexShader) ? DEFAULT_VERTEX_SHADER : config.vertexShader,
                config.fragmentShader);

        String shader = this.fragmentShader;
        this.resourceBase = resource;
        this.config = config;

        // The define is only rewritten when the config also supplies a parameterRange; otherwise
        // the shader keeps it as a constant and hasParameter stays false.
        if (shader.contains("#define parameter") && this.config.parameterRange != null) {
            // 算起始位置, #define
            final int DEFINE_LEN = 17;
            // DEFINE_LEN equals the length of "#define parameter", so the substring is the rest of
            // that line, e.g. " 0.5" for "#define parameter 0.5".
            int pos = shader.indexOf("#define parameter"); // parameter 后面有个空格
            int nextPos = shader.indexOf('\n', pos);
            String DEFINE_PARAMETER = shader.substring(pos + DEFINE_LEN, nextPos);
            parameterValue = DirUtils.parseFloatOrZero(DEFINE_PARAMETER);

            // Turning the define into a uniform lets setSectionProgress change the value at draw
            // time instead of fixing it at compile time.
            shader = shader.substring(0, pos) + "uniform float parameter;" + shader.substring(nextPos, shader.length());
            hasParameter = true;

            // 查找glsl名字
            final String GLSL_DELIMETER = "#define glslname_";
            final int GLSL_LEN = GLSL_DELIMETER.length();
            int fromPos = shader.indexOf(GLSL_DELIMETER);
            if (-1 != fromPos) {
                // The name runs from the end of the prefix to the next space, so "#define
                // glslname_Glow 1" yields "Glow".
                int whiteSpacePos = shader.indexOf(' ', fromPos + GLSL_LEN);
                glslName = shader.substring(fromPos + GLSL_LEN, whiteSpacePos).trim();
            }
        }

        this.fragmentShader = shader;

        this.filterTag = this.config.name;

        for (int i = 0; i < this.config.textureNames.size(); i++) {
            addFilePath(this.resourceBase + "/" + this.config.textureNames.get(i));
        }

        if (!TextUtils.isEmpty(this.config.resourcePath)) {
            sourceUri = Uri.parse(this.resourceBase + "/" + this.config.resourcePath);
        }

        // 在目录里面
        if (1 == this.config.mode) {
            useLocalBitmaps = true;
        }
    }

    @Override
    public final void initLocations() {
        super.initLocations();

        // Must run before setUniforms, which iterates these arrays.
        locationUniforms = new int[config.locations.size()];
        for (int i = 0; i < config.locations.size(); ++i) {
            locationUniforms[i] = GLES20.glGetUniformLocation(getProgramId(), "location" + i);
        }

        angleUniforms = new int[config.angleCount];
        for (int i = 0; i < config.angleCount; ++i) {
            angleUniforms[i] = GLES20.glGetUniformLocation(getProgramId(), "angle" + i);
        }

        orientationLocation = GLES20.glGetUniformLocation(getProgramId(), "m_orientation");
        detectLocation = GLES20.glGetUniformLocation(getProgramId(), "m_detect");
        timeLocation = GLES20.glGetUniformLocation(getProgramId(), "m_time");
        parameterLocation = GLES20.glGetUniformLocation(getProgramId(), "parameter");
        strengthLocation = GLES20.glGetUniformLocation(getProgramId(), "strength");
    }

    @Override
    public final void setUniforms(int cameraId) {
        super.setUniforms(cameraId);

        // Only faces that are both detected and have an angle slot get data; with angleCount 1 and
        // two faces, only face 0 is used.
        final int minFaceNum = Math.min(frameData.faceCount, config.angleCount);

        int orientation = 0;
        // Maps rotationMode 0, 1, 2, 3 to shader orientation 3, 1, 4, 2; any other mode sends 0.
        switch (super.rotationMode) {
            case 0:
                orientation = 3;
                break;
            case 1:
                orientation = 1;
                break;
            case 2:
                orientation = 4;
                break;
            case 3:
                orientation = 2;
                break;
        }

        if (-1 != orientationLocation) {
            GLES20.glUniform1i(orientationLocation, orientation);
        }

        if (-1 != parameterLocation) {
            GLES20.glUniform1f(parameterLocation, parameterValue);
        }

        for (int i = 0; i < locationUniforms.length; ++i) {
            FaceFilterConfig.Region region = config.locations.get(i);
            // region.index selects a face and region.value a landmark point within it.
            if (region.index >= minFaceNum) {
                setVec2PointUniform(locationUniforms[i], origin);
                continue;
            }
            setPointUniform(locationUniforms[i], region.index, region.value);
        }

        for (int i = 0; i < angleUniforms.length; ++i) {
            if (i >= minFaceNum) {
                setVec2PointUniform(angleUniforms[i], new PointF(0.f, 0.f));
                continue;
            }
            //计算旋转角
            PointF[] points = frameData.getFacePoints(i);

            // spt1 and spt0 are the x and y of the vector from landmark 46 to landmark 43.
            float spt1 = points[43].x - points[49 - 3].x;
            float spt0 = points[43].y - points[49 - 3].y;
            // css becomes the cosine of the angle between that vector and (0, -1), i.e. -dy
            // divided by the length.
            double css = spt1 * 0.f + -1.0f * spt0;
            css = css / 1.f;
            css = css / Math.sqrt(spt0 * spt0 + spt1 * spt1);
            float rt = (float) Math.acos(css);
            // acos only returns 0 to pi, so the sign of x decides which side the rotation is on.
            if (0.f > spt1) {
                rt = -rt;
            }
            // (sin(pi/2 - rt), cos(pi/2 - rt)) equals (cos rt, sin rt); a vector straight up (dx
            // 0, dy -10) gives css 1, rt 0 and uploads (1, 0).
            setVec2PointUniform(angleUniforms[i], new PointF((float) Math.sin(-rt + Math.PI / 2), (float) Math.cos(-rt + Math.PI / 2)));
        }

        // The animation state only advances when the shader declares both m_time and m_detect.
        if (-1 != timeLocation && -1 != detectLocation) {
            if (minFaceNum > 0) {
                if (animValue >= 2.f - 0.1f) {
                    animValue = config.animCurve[0];
                } else {
                    animValue = 1.f;
                }

                // Type 17 fires on a blink, 0 on an open mouth, 5 on the first face opening its
                // mouth, and 2 on every frame with a face.
                if ((17 == config.triggerType && frameData.isEyeBlink())
                        || (0 == config.triggerType && frameData.isMouthOpen())
                        || (5 == config.triggerType && frameData.isFirstFaceOpenMouth())
                        || (2 == config.triggerType)) {
                    // anim时间继续增加
                    animValue = 2.f + 0.1f;
                    start();
                    if (elapsedTime >= config.animCurve[2]) {
                        animValue = config.animCurve[3];
                    }
                } else {
                    if (1 == config.stopOnTrigger) {
                        stop();
                    }

                    animValue += config.animCurve[4];
                }
            } else {
                animValue = 0;
                elapsedTime = 0.f;
                stop();
            }

            // Once elapsedTime exceeds animCurve[7], the cycle ends: time resets, animValue drops
            // to 1 and playback stops until the next trigger.
            if (animValue >= config.animCurve[5]) {
                elapsedTime += getElapsedSeconds() * config.animCurve[6];
                if (elapsedTime > config.animCurve[7]) {
                    elapsedTime = 0.f;
                    animValue = 1.f;
                    stop();
                }
            } else {
                elapsedTime = 0.f;
            }

            GLES20.glUniform1f(timeLocation, elapsedTime);
            GLES20.glUniform1f(detectLocation, animValue);
        }

        if (-1 != strengthLocation) {
            GLES20.glUniform1f(strengthLocation, strength);
        }
    }

    @Override
    public final void resetState() {
        super.resetState();

        elapsedTime = 0.f;
        animValue = 0.f;
    }

    @Override
    public final int getDrawMode() {
        return config.angleCount;
    }

    @Override
    public final boolean isReady() {
        return 2 != config.mode;
    }

    @Override
    final public void setSectionProgress(int stage) {
        // Out-of-range input falls back to 80, which scales to 1.0; 100 gives 1.25 and 0 gives 0.
        if (stage < 0 || stage > 100) {
            stage = 80;
        }

        parameterValue = stage * 0.0125f;
    }

    @Override
    final public boolean isSectionEnabled() {
        return hasParameter;
    }

    @Override
    final public String getSectionName() {
        return glslName;
    }

    @Override
    final public float getSectionProgress() {
        return parameterValue;
    }

    public final void setStrength(int percent) {
        // The percent is inverted, so 25 gives 0.75, anything at or below 0 gives 1 and anything
        // at or above 100 gives 0.
        if (percent <= 0) {
            strength = 1.0f;
        } else if (percent >= 100) {
            strength = 0f;
        } else {
            strength = (100 - percent) / 100f;
        }
    }
}
