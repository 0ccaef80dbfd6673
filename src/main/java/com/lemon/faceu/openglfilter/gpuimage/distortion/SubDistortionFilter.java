/*
 * Draws one face-warp pass for one face: the input texture is rendered through a FaceMesh whose
 * vertex shader displaces each texture coordinate by a list of stretch, enlarge and narrow steps.
 * The parent calls drawWithMesh per face. That call stores the mesh and the face's pixel-space
 * landmarks, then asks FaceDistortionLib to turn the packed RepresentParam table into per-step
 * control values, and then draws. setUniforms unpacks those values into the shader's arrays. Every
 * uniform it sets is guarded by its lookup, so a custom shader from the config may use any subset.
 */
package com.lemon.faceu.openglfilter.gpuimage.distortion;

import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.article.common.monitor.stack.StackMonitor;
import com.lemon.faceu.openglfilter.gpuimage.config.MultiImageFilter;
import com.lemon.faceu.openglfilter.gpuimage.util.TextureBinder;
import com.lemon.faceu.sdk.utils.Logger;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;

/**
 * <pre>
 *     变形过滤器
 *     输入的点坐标为像素坐标
 * </pre>
 */
final class SubDistortionFilter extends MultiImageFilter {

    /**
     * Source of shader overrides, image names and the RepresentParam list. A null param list turns
     * off all control-point work.
     */
    private DistortionConfig config;

    /**
     * Per-face points in pixels with bottom-up y, replaced on each drawWithMesh call. Outline
     * uniforms read up to 212 floats from it.
     */
    private FloatBuffer landmarkPoints;
    /**
     * Mesh of the face being drawn. draw dereferences it, so drawWithMesh must run first.
     */
    private FaceMesh faceMesh;
    /**
     * True when the program has at least one of the uniforms outlinePoints0 through
     * outlinePoints105.
     */
    private boolean hasOutlinePoints = false;

    /**
     * Set by the parent's setSectionProgress and sent as sliderProgress. The default shader blends
     * by it, so 0 leaves the image unwarped and 0.5 applies half the displacement.
     */
    float progress = 1.0f;

    private int gIntensityLocation = -1;
    private FloatBuffer intensityBuffer;

    private int reshapeLocation = -1;
    /**
     * Sent as reshapeArray. Every entry is 1 when the frame has any face and 0 otherwise.
     */
    private int[] faceFlags;

    private int[] outlinePointLocations;
    private int outlinePointsLocation = -1;

    private FaceDistortionLib distortionLib;
    /**
     * Packed tables for computeControlParams. paramInts and paramCoeffs hold the RepresentParam
     * inputs with strides of 3 and 6. controlInts and controlFloats receive per-step results with
     * strides of 3 and 5. All four are array-backed because their arrays go straight to the lib.
     */
    private IntBuffer paramInts;
    private FloatBuffer paramCoeffs;
    private IntBuffer controlInts;
    private FloatBuffer controlFloats;

    /**
     * Set from the result of the latest computeControlParams call. While it is false, setUniforms
     * sends no step uniforms.
     */
    private boolean hasControlParams = false;
    /**
     * Per-step arrays, each sized to the param count and refilled from the control tables on each
     * setUniforms call.
     */
    private FloatBuffer startPoints;
    private FloatBuffer endPoints;
    private IntBuffer actionTypes;      //stretch0;enlarge1;narrow2
    private FloatBuffer intensities;
    private FloatBuffer radii;

    /**
     * Uniform locations, each -1 when the linked program has no such uniform, in which case that
     * upload is skipped.
     */
    private int startPointLocation = -1;
    private int endPointLocation = -1;
    private int actionTypeLocation = -1;
    private int effectIntensityLocation = -1;
    private int radiusLocation = -1;
    private int stepCountLocation = -1;
    private int sliderProgressLocation = -1;


    public SubDistortionFilter(String distortionPath, DistortionConfig distortionConfig, FaceDistortionLib lib) {
        // Without a configured vertex shader, the default converts each mesh texture coordinate to
        // pixels using surfaceWidth and surfaceHeight, applies the first RealStep steps in order,
        // and blends back by sliderProgress. Stretch subtracts (end - start) * intensity * clamp(1
        // - d/radius, 0, 1): at d = 0, with end - start = (10, 0) and intensity 0.5, it samples 5
        // px behind. Enlarge scales the distance to endPoint by 1 - intensity * (1 -
        // (d/radius)^2), which is 0.625 for radius 100, d 50 and intensity 0.5, magnifying. Narrow
        // divides by that weight, clamped to at least 0.0001 so it never divides by zero.
        super(distortionPath,
                TextUtils.isEmpty(distortionConfig.vertexShader) ?
                        "attribute vec4 position;\n" +
                                "attribute vec2 inputTextureCoordinate;\n" +
                                "varying vec2 textureCoordinate;\n" +
                                "uniform int surfaceWidth;\n" +
                                "uniform int surfaceHeight;\n" +
                                "\n" +
                                "uniform float sliderProgress; //default [0.0~1.0]\n" +
                                "\n" +
                                "#define MAX_STEP 40     //最大步数\n" +
                                "\n" +
                                "uniform vec2 startPoint[MAX_STEP];\n" +
                                "uniform vec2 endPoint[MAX_STEP];\n" +
                                "uniform int actionType[MAX_STEP];\n" +
                                "uniform float intensity[MAX_STEP];\n" +
                                "uniform float radius[MAX_STEP];\n" +
                                "uniform int RealStep;   //记录形变实际使用的步数\n" +
                                "//#define RealStep 40\t//记录形变实际使用的步数\n" +
                                "\n" +
                                "vec2 stretchFun(vec2 textureCoord, vec2 originPosition, vec2 targetPosition, float radius, float intensity)\n" +
                                "{\n" +
                                "\tvec2 offset = vec2(0.0);\n" +
                                "\tvec2 result = vec2(0.0);\n" +
                                "\tvec2 direction = targetPosition - originPosition;\n" +
                                "\tfloat lengthA = length(direction);\n" +
                                "\t//if(lengthA<0.0001)   return (textureCoord-direction);\n" +
                                "\tfloat infect = distance(textureCoord, originPosition)/radius;\n" +
                                "\t//infect = 1.0-infect;\n" +
                                "\tinfect = clamp(1.0-infect,0.0,1.0);\n" +
                                "\t//infect = smoothstep(0.0,1.0,1.0-infect);\n" +
                                "\toffset = direction * infect*intensity;\n" +
                                "\tresult = textureCoord - offset;\n" +
                                "\treturn result;\n" +
                                "}\n" +
                                "\n" +
                                "vec2 enlargeFun(vec2 curCoord,vec2 circleCenter,float radius,float intensity)\n" +
                                "{\n" +
                                "\tfloat currentDistance = distance(curCoord,circleCenter);\n" +
                                "\t//if (currentDistance<=radius)\n" +
                                "\t{\n" +
                                "\t\tfloat weight = currentDistance/radius;\n" +
                                "\t\tweight = 1.0-intensity*(1.0-weight*weight);\n" +
                                "\t\tweight = clamp(weight,0.0,1.0);\n" +
                                "\t\tcurCoord = circleCenter+(curCoord-circleCenter)*weight;\n" +
                                "\t}\n" +
                                "\treturn curCoord;\n" +
                                "}\n" +
                                "\n" +
                                "vec2 narrowFun(vec2 curCoord,vec2 circleCenter,float radius,float intensity)\n" +
                                "{\n" +
                                "\tfloat currentDistance = distance(curCoord,circleCenter);\n" +
                                "\t//if (currentDistance<=radius)\n" +
                                "\t{\n" +
                                "\t\tfloat weight = currentDistance/radius;\n" +
                                "\t\tweight = 1.0-intensity*(1.0-weight*weight);\n" +
                                "\t\tweight = clamp(weight,0.0001,1.0);\n" +
                                "\t\tcurCoord = circleCenter+(curCoord-circleCenter)/weight;\n" +
                                "\t}\n" +
                                "\treturn curCoord;\n" +
                                "}\n" +
                                "\n" +
                                "\n" +
                                "void main()\n" +
                                "{\n" +
                                "\tgl_Position = position;//MVPMatrix * position;\n" +
                                "\n" +
                                "\tvec2 x_y = vec2(float(surfaceWidth),(surfaceHeight));\n" +
                                "\tvec2 curCoord = inputTextureCoordinate*x_y;\n" +
                                "\tvec2 srcPoint               = vec2(0.0);\n" +
                                "\tvec2 dstPoint               = vec2(0.0);\n" +
                                "\n" +
                                "\tfor(int i=0;i<RealStep;i++)\n" +
                                "\t{\n" +
                                "\t\tsrcPoint        = startPoint[i];\n" +
                                "\t\tdstPoint        = endPoint[i];\n" +
                                "\t\tif(actionType[i]== 0)       //stretch\n" +
                                "\t\t{\n" +
                                "\t\t\tcurCoord        = stretchFun(curCoord,srcPoint,dstPoint, radius[i], intensity[i]);\n" +
                                "\t\t}\n" +
                                "\t\telse if(actionType[i] == 1)     //enlarge\n" +
                                "\t\t{\n" +
                                "\t\t\tcurCoord = enlargeFun(curCoord, dstPoint, radius[i],intensity[i]);\n" +
                                "\t\t}\n" +
                                "\t\telse if(actionType[i] == 2)    //narrow\n" +
                                "\t\t{\n" +
                                "\t\t\tcurCoord = narrowFun(curCoord, dstPoint, radius[i],intensity[i]);\n" +
                                "\t\t}\n" +
                                "\t}\n" +
                                "\t\n" +
                                "\ttextureCoordinate = inputTextureCoordinate+(curCoord/x_y-inputTextureCoordinate)*sliderProgress;\n" +
                                "}\n" :
                        distortionConfig.vertexShader,
                TextUtils.isEmpty(distortionConfig.fragmentShader) ?
                        "precision highp float;\n" +
                                "\n" +
                                "uniform sampler2D inputImageTexture;\n" +
                                "varying highp vec2 textureCoordinate;\n" +
                                "\n" +
                                "void main()\n" +
                                "{\n" +
                                "    mediump vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                                "    gl_FragColor = textureColor;\n" +
                                "}\n" :
                        distortionConfig.fragmentShader);
        filterTag = "MicroSubDistortionFilter";
        this.config = distortionConfig;
        // The lib is the parent's instance, shared with every sibling sub filter.
        this.distortionLib = lib;
        intensityBuffer = FloatBuffer.allocate(7);
        // One flag per face a detection result holds (5).
        faceFlags = new int[5];

        // Tables are built only when the config has params. Otherwise they stay null and
        // drawWithMesh never touches them.
        if (distortionConfig.representParams != null) {
            int count = distortionConfig.representParams.size();
            paramInts = IntBuffer.allocate(count * 3);
            paramCoeffs = FloatBuffer.allocate(count * 6);

            controlInts = IntBuffer.allocate(count * 3);
            controlFloats = FloatBuffer.allocate(count * 5);

            startPoints = FloatBuffer.allocate(count * 2);
            endPoints = FloatBuffer.allocate(count * 2);
            actionTypes = IntBuffer.allocate(count);
            intensities = FloatBuffer.allocate(count);
            radii = FloatBuffer.allocate(count);

            paramInts.position(0);
            paramCoeffs.position(0);
            // Each param fills one 3-int row (actionType, symmetriType, id) and one 6-float row.
            // For example, the second param starts at int 3 and at float 6.
            for (RepresentParam param : this.config.representParams) {
                paramInts.put(param.actionType);
                paramInts.put(param.symmetriType);
                paramInts.put(param.id);

                paramCoeffs.put(param.coeff1);
                paramCoeffs.put(param.coeff2);
                paramCoeffs.put(param.radiusCoeff);
                paramCoeffs.put(param.intensity);
                // The last two floats of each row are skipped and stay 0 as allocated, which keeps
                // the 6-float stride passed to the lib.
                paramCoeffs.position(paramCoeffs.position() + 2);
            }
        }

        //设置模型图路径
        for (int i = 0; i < distortionConfig.imageNames.size(); i++) {
            // Each image name is joined to resourceBase with "/" and registered through
            // addFilePath.
            addFilePath(resourceBase + "/" + distortionConfig.imageNames.get(i));
        }
    }

    @Override
    public final boolean isReady() {
        return false;
    }

    @Override
    public final void createProgram() {
        // tryLoadProgram yields the program id, or -1 together with an error message.
        Pair<Integer, String> program = TextureBinder.tryLoadProgram(vertexShader, fragmentShader);
        if (program.first == -1) {
            // On failure, the error is reported and logged and a pass-through program is built
            // instead. The shader fields are overwritten too, so every warp uniform later resolves
            // to -1 and the pass just copies the input through the mesh.
            StackMonitor.ensureNotReachHere(new Exception("load distortion filter error, " + program.second));
            Logger.e("StepSubDistortionFilter", "onLoadProgram error: " + program.second);
            String VERTEX_SHADER = "" +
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
            String FRAGMENT_SHADER = "" +
                    "varying highp vec2 textureCoordinate;\n" +
                    " \n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    " \n" +
                    "void main()\n" +
                    "{\n" +
                    "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "}";
            this.vertexShader = VERTEX_SHADER;
            this.fragmentShader = FRAGMENT_SHADER;
            this.programId = TextureBinder.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        } else {
            this.programId = program.first;
        }
    }

    @Override
    public final void initLocations() {
        // Every optional uniform is looked up once after linking. A custom shader may take
        // landmarks as individual outlinePointsN uniforms, as one outlinePoints vec2 array, as
        // both, or not at all.
        super.initLocations();

        // The 106 lookups cover uniform names outlinePoints0 through outlinePoints105, one per
        // landmark.
        outlinePointLocations = new int[106];
        for (int i = 0; i < 106; i++) {
            String name = "outlinePoints" + String.valueOf(i);
            outlinePointLocations[i] = GLES20.glGetUniformLocation(getProgramId(), name);
            if (!hasOutlinePoints && outlinePointLocations[i] != -1) {
                hasOutlinePoints = true;
            }
        }

        reshapeLocation = GLES20.glGetUniformLocation(getProgramId(), "reshapeArray");
        gIntensityLocation = GLES20.glGetUniformLocation(getProgramId(), "g_intensity");
        outlinePointsLocation = GLES20.glGetUniformLocation(getProgramId(), "outlinePoints");

        startPointLocation = GLES20.glGetUniformLocation(getProgramId(), "startPoint");
        endPointLocation = GLES20.glGetUniformLocation(getProgramId(), "endPoint");
        actionTypeLocation = GLES20.glGetUniformLocation(getProgramId(), "actionType");
        effectIntensityLocation = GLES20.glGetUniformLocation(getProgramId(), "intensity");
        radiusLocation = GLES20.glGetUniformLocation(getProgramId(), "radius");
        stepCountLocation = GLES20.glGetUniformLocation(getProgramId(), "RealStep");
        sliderProgressLocation = GLES20.glGetUniformLocation(getProgramId(), "sliderProgress");
    }

    @Override
    public final void setUniforms(int srcTexture) {
        super.setUniforms(srcTexture);

        if (gIntensityLocation != -1) {
            intensityBuffer.position(0);
            setFloatArrayUniform(gIntensityLocation, intensityBuffer);
        }

        if (reshapeLocation != -1) {
            // The same flag fills every slot, so a frame with any face marks all 5 slots.
            Arrays.fill(faceFlags, frameData.faceCount <= 0 ? 0 : 1);
            GLES20.glUniform1iv(reshapeLocation, faceFlags.length, IntBuffer.wrap(faceFlags));
        }

        if (sliderProgressLocation != -1) {
            GLES20.glUniform1f(sliderProgressLocation, progress);
        }

        // Each outlinePointsN uniform that exists gets landmark N as a pixel (x, y) pair. For N =
        // 3 that is floats 6 and 7.
        if (hasOutlinePoints) {
            for (int i = 0; i < 106; i++) {
                if (outlinePointLocations[i] != -1) {
                    GLES20.glUniform2f(outlinePointLocations[i], landmarkPoints.get(i * 2), landmarkPoints.get(i * 2 + 1));
                }
            }
        }

        if (outlinePointsLocation != -1) {
            landmarkPoints.position(0);
            setVec2ArrayUniform(outlinePointsLocation, landmarkPoints);
        }


        // Step uniforms are sent only after a successful computeControlParams call. RealStep is
        // set to the param count, so the default shader loops over exactly these steps.
        if (config != null && config.representParams != null && hasControlParams) {
            int count = config.representParams.size();
            // Unpacks the stride-5 float rows and stride-3 int rows. For i = 1, intensity comes
            // from controlFloats[5], start from [6] and [7], and end from [8] and [9]. The action
            // type comes from controlInts[3], and the radius from controlInts[5], converted to
            // float.
            for (int i = 0; i < count; i++) {
                intensities.put(i, controlFloats.get(i * 5));
                startPoints.put(i * 2, controlFloats.get(i * 5 + 1));
                startPoints.put(i * 2 + 1, controlFloats.get(i * 5 + 2));
                endPoints.put(i * 2, controlFloats.get(i * 5 + 3));
                endPoints.put(i * 2 + 1, controlFloats.get(i * 5 + 4));
                actionTypes.put(i, controlInts.get(i * 3));
                radii.put(i, controlInts.get(i * 3 + 2));
            }

            if (startPointLocation != -1) {
                startPoints.position(0);
                setVec2ArrayUniform(startPointLocation, startPoints);
            }

            if (endPointLocation != -1) {
                endPoints.position(0);
                setVec2ArrayUniform(endPointLocation, endPoints);
            }

            if (actionTypeLocation != -1) {
                actionTypes.position(0);
                // The element count is the buffer capacity, which equals the param count.
                GLES20.glUniform1iv(actionTypeLocation, actionTypes.capacity(), actionTypes);
            }

            if (effectIntensityLocation != -1) {
                intensities.position(0);
                setFloatArrayUniform(effectIntensityLocation, intensities);
            }


            if (radiusLocation != -1) {
                radii.position(0);
                setFloatArrayUniform(radiusLocation, radii);
            }

            if (stepCountLocation != -1) {
                GLES20.glUniform1i(stepCountLocation, count);
            }
        }
    }

    @Override
    public final void draw(int srcTexture, FloatBuffer texVertices, FloatBuffer texCoords) {
        onPreDraw();

        // The program is made current before runPendingTasks, so queued tasks run with it in use.
        GLES20.glUseProgram(programId);
        runPendingTasks();

        if (!initialized) {
            return;
        }

        //设置背景色,清除上一帧
        //设置背景色值
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        // Clear the color buffer set above by the call to glClearColor.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Positions and texture coordinates both come from the face mesh as 2 floats per vertex.
        // The texVertices and texCoords arguments are not used here.
        faceMesh.vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, faceMesh.vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);

        faceMesh.texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, faceMesh.texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        if (srcTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            TextureBinder.bindTexture(getTarget(), srcTexture);
            GLES20.glUniform1i(inputTextureLocation, 0);
        }

        setUniforms(srcTexture);

        // Every index in the mesh's index buffer is drawn as unsigned shorts, so the mesh can
        // address at most 65536 vertices.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, faceMesh.indexBuffer.capacity(), GLES20.GL_UNSIGNED_SHORT, faceMesh.indexBuffer);

        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);

        onAfterDraw(srcTexture);
        TextureBinder.bindTexture(getTarget(), 0);
    }


    /**
     * Entry point the parent uses for each face. It stores the mesh and the pixel-space landmarks
     * for draw and setUniforms, recomputes the control tables from those landmarks, and then
     * draws. The strides 3, 6, 3 and 5 passed to the lib match the table layouts, and the count is
     * the number of params.
     */
    public final void drawWithMesh(int srcTexture, FloatBuffer texVertices, FloatBuffer texCoords, FaceMesh faceMesh, FloatBuffer landmarkPoints) {
        this.faceMesh = faceMesh;
        this.landmarkPoints = landmarkPoints;

        if (config == null || config.representParams == null) {
            hasControlParams = false;
        } else {
            //计算控制点参数
            int ret = distortionLib.computeControlParams(landmarkPoints.array(), paramInts.array(), 3,
                    paramCoeffs.array(), 6, controlInts.array(), 3, controlFloats.array(), 5, config.representParams.size());
            // Any nonzero return means this pass sends no step uniforms. The program then keeps
            // whatever step values it last received.
            hasControlParams = ret == 0;
        }

        draw(srcTexture, texVertices, texCoords);
    }
}
