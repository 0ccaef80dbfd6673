/*
 * Draws mask images onto up to maxFaces faces, mapping each image onto a face through triangles
 * built from landmark indices. The inline fragment shader copies the input image when drawMask is
 * 0 and samples one of five mask textures for values 1 to 5. The constructor derives eight extra
 * template points from the config's base points, and updateFrameData derives the matching eight
 * points for each detected face and can rewrite landmarks by warp rules. The main pass only copies
 * the frame; onAfterDraw then blends one textured mesh per face on top, with positions taken from
 * the face and mask coordinates from the template.
 */
package com.lemon.faceu.openglfilter.gpuimage.deform;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.lemon.faceu.openglfilter.gpuimage.config.MultiImageFilter;
import com.lemon.faceu.openglfilter.gpuimage.util.TextureBinder;
import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.detect.FaceTracker;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class FaceMaskFilter extends MultiImageFilter {
    /**
     * Eight landmark indices that are pushed away from point 46. Entry k becomes extra point 106 +
     * k in getPoint, and the last entry is pushed three times as far instead of twice.
     */
    static final int[] LANDMARK_INDICES = {34, 6, 12, 16, 20, 26, 41, 43};

    String resourcePath;
    DeformConfig config;

    /**
     * Extra points per face, 5 faces by 8 points, overwritten in place each frame and read by
     * getPoint for indices 106 to 113.
     */
    PointF[][] maskPoints;
    /**
     * Copies of the detected faces with warp rules applied, reused across frames. updateFrameData
     * returns them when useWarped is set and rules exist.
     */
    FaceTracker[] smoothedFaces;

    /**
     * Per-vertex buffers of pointIndices.length times 2 floats: screen positions, source-frame
     * texture coordinates, and mask-image coordinates.
     */
    FloatBuffer positionBuffer;
    FloatBuffer textureCoordBuffer;
    FloatBuffer landmarkTextureBuffer;

    int textureCoordinate2Location;
    /**
     * Location of the drawMask uniform: 0 copies the input, and 1 to 5 pick a mask sampler.
     */
    int drawMaskLocation;

    /**
     * The same object as config.params, cast so resourceName can be read.
     */
    DeformConfig.ImageDeformConfig resConfig;

    /**
     * Holds five faces, the same count as the mask samplers inputImageTexture2 to
     * inputImageTexture6.
     */
    private static FaceTracker[] createFaceArray() {
        FaceTracker[] trackers = new FaceTracker[5];
        for (int i = 0; i < 5; ++i) {
            trackers[i] = new FaceTracker();
        }
        return trackers;
    }

    /**
     * Allocates every PointF up front so updateFrameData can overwrite values without creating
     * objects each frame.
     */
    private static PointF[][] createPointArray() {
        PointF[][] points = new PointF[5][];
        for (int i = 0; i < 5; ++i){
            points[i] = new PointF[FaceMaskFilter.LANDMARK_INDICES.length];
            for (int ii = 0; ii < FaceMaskFilter.LANDMARK_INDICES.length; ++ii) {
                points[i][ii] = new PointF();
            }
        }
        return points;
    }

    /**
     * @param resourcePath 资源包的路径
     * @param config       滤镜的描述
     */
    public FaceMaskFilter(String resourcePath, DeformConfig config) {
        super(resourcePath,
                "" +
                "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "attribute vec4 inputTextureCoordinate2;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec2 textureCoordinate2;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
                "}",
                "" +
                "precision mediump float;\n" +
                "varying highp vec2 textureCoordinate;\n" +
                "varying highp vec2 textureCoordinate2;\n" +
                "\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform sampler2D inputImageTexture3;\n" +
                "uniform sampler2D inputImageTexture4;\n" +
                "uniform sampler2D inputImageTexture5;\n" +
                "uniform sampler2D inputImageTexture6;\n" +
                "\n" +
                "uniform int drawMask;\n" +
                "\n" +
                "void main() {\n" +
                "    if (drawMask == 1) {\n" +
                "        gl_FragColor = texture2D(inputImageTexture2, textureCoordinate2);\n" +
                "    } else if (drawMask == 2) {\n" +
                "        gl_FragColor = texture2D(inputImageTexture3, textureCoordinate2);\n" +
                "    } else if (drawMask == 3) {\n" +
                "        gl_FragColor = texture2D(inputImageTexture4, textureCoordinate2);\n" +
                "    } else if (drawMask == 4) {\n" +
                "        gl_FragColor = texture2D(inputImageTexture5, textureCoordinate2);\n" +
                "    } else if (drawMask == 5) {\n" +
                "         gl_FragColor = texture2D(inputImageTexture6, textureCoordinate2);\n" +
                "    } else {\n" +
                "        gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    }\n" +
                "}");
        this.resourcePath = resourcePath;
        this.config = config;
        // Without params the filter only copies the frame. Buffers and point arrays stay null, and
        // updateFrameData and onAfterDraw check params before touching them.
        if (this.config.params == null) {
            return;
        }

        final int bytesPerFloat = 4;
        final int coordinatesPerVertex = 2;

        // Each entry of pointIndices is one vertex; at 2 floats of 4 bytes, 30 indices need 240
        // bytes per buffer.
        final int vertexCount = config.params.pointIndices.length;
        final int vertexStride = coordinatesPerVertex * bytesPerFloat;

        positionBuffer = ByteBuffer.allocateDirect(vertexCount * vertexStride)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureCoordBuffer = ByteBuffer.allocateDirect(vertexCount * vertexStride)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        landmarkTextureBuffer = ByteBuffer.allocateDirect(vertexCount * vertexStride)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();

        // Template-side extra points, built the same way as the per-face points in
        // updateFrameData, so both meshes have matching vertices 106 to 113.
        this.config.params.warpedPoints = new PointF[LANDMARK_INDICES.length];

        PointF noseTipPoint = this.config.params.basePoints[46];
        for (int ii = 0; ii < LANDMARK_INDICES.length; ++ii) {
            PointF eyeToNoseTip = this.config.params.basePoints[LANDMARK_INDICES[ii]];

            float scaleFactor = 2.0f;
            // Example with point 46 at (100, 100) and a landmark at (110, 90): factor 2 gives
            // (120, 80), and factor 3 gives (130, 70).
            if (ii == LANDMARK_INDICES.length - 1) scaleFactor = 3.0f;

            PointF pointTo = new PointF();
            pointTo.x = noseTipPoint.x +
                    (eyeToNoseTip.x - noseTipPoint.x) * scaleFactor;
            pointTo.y = noseTipPoint.y +
                    (eyeToNoseTip.y - noseTipPoint.y) * scaleFactor;
            this.config.params.warpedPoints[ii] = pointTo;
        }

        smoothedFaces = createFaceArray();
        maskPoints = createPointArray();

        resConfig = (DeformConfig.ImageDeformConfig) config.params;

        // Registers the same image once for each allowed face.
        for (int i = 0; i < this.config.maxFaces; ++i) {
            String path = this.resourcePath + "/" + resConfig.resourceName;
            // 注册需要用到的图片
            addFilePath(path);
        }
    }

    @Override
    public void initLocations() {
        super.initLocations();
        // This is an attribute, not a uniform, because mask coordinates change per vertex.
        textureCoordinate2Location = GLES20.glGetAttribLocation(
                getProgramId(), "inputTextureCoordinate2");
        drawMaskLocation = GLES20.glGetUniformLocation(getProgramId(), "drawMask");
    }

    @Override
    public FaceTracker[] updateFrameData(DetectResult result, int width, int height) {
        // 没有人脸或者没有设置参数
        if (result.faceCount == 0 || config.params == null) {
            // The base state is still updated, and the raw faces are returned unchanged.
            super.updateFrameData(result, width, height);
            return result.faces;
        }

        // Faces beyond maxFaces are ignored for both warping and mask points.
        int count = Math.min(result.faceCount, config.maxFaces);
        boolean useWarpRule = config.params.warpRules.length > 0;
        if (useWarpRule) {
            for (int i = 0; i < count; ++i) {
                // 通过warpRule计算需要替换的点
                PointF[] points = smoothedFaces[i].landmarks;
                PointF[] originalPoints = result.faces[i].landmarks;
                // Copies values into the existing points instead of sharing objects, so warp rules
                // never change the detector's landmarks.
                for (int ii = 0; ii < 106; ++ii) {
                    points[ii].x = originalPoints[ii].x;
                    points[ii].y = originalPoints[ii].y;
                }
                for (DeformConfig.WarpRule rule : config.params.warpRules) {
                    int index = rule.startIndex;
                    // Each rule starts from the original landmarks, so rules never see one
                    // another's output. Example: start (0, 0), pivot (10, 0) at weight 0.5 gives
                    // (5, 0); then target (5, 10) at weight 0.2 gives (5, 2).
                    PointF point = new PointF(originalPoints[rule.startIndex].x,
                            originalPoints[rule.startIndex].y);
                    // 依次向两个参考点按权重插值
                    point.x = point.x + (originalPoints[rule.pivotIndex].x - point.x) * rule.pivotWeight;
                    point.y = point.y + (originalPoints[rule.pivotIndex].y - point.y) * rule.pivotWeight;

                    point.x = point.x + (originalPoints[rule.targetIndex].x - point.x) * rule.targetWeight;
                    point.y = point.y + (originalPoints[rule.targetIndex].y - point.y) * rule.targetWeight;

                    // Replaces the PointF object in the copy; on later frames the 106-point copy
                    // writes into this new object.
                    points[index] = point;
                }
                smoothedFaces[i].update();
            }
        }

        // Mask points come from the unwarped landmarks, even when warp rules are used.
        for (int i = 0; i < count; ++i) {
            PointF[] points = result.faces[i].landmarks;
            PointF noseTipPoint = points[46];
            PointF[] targetPoints = maskPoints[i];
            for (int ii = 0; ii < LANDMARK_INDICES.length; ++ii) {
                PointF eyeToNoseTip = points[LANDMARK_INDICES[ii]];
                float scaleFactor = 2.0f;
                if (ii == LANDMARK_INDICES.length - 1) scaleFactor = 3.0f;
                PointF pointTo = targetPoints[ii];
                pointTo.x = noseTipPoint.x + (eyeToNoseTip.x - noseTipPoint.x) * scaleFactor;
                pointTo.y = noseTipPoint.y + (eyeToNoseTip.y - noseTipPoint.y) * scaleFactor;
            }
        }

        // Without rules this is result.faces, so useWarped then changes nothing.
        FaceTracker[] warpedFaces = useWarpRule ? smoothedFaces : result.faces;
        super.updateFrameData(result, width, height);
        if (!config.params.useWarped) {
            return result.faces;
        } else {
            return warpedFaces;
        }
    }

    @Override
    public void setUniforms(int srcTextureId) {
        super.setUniforms(srcTextureId);
        // The main pass draws with drawMask 0, a plain copy of the input; masks are added in
        // onAfterDraw.
        GLES20.glUniform1i(drawMaskLocation, 0);
    }

    /**
     * Maps one combined index to a point: 0 to 105 are landmarks, 106 to 113 extra mask points,
     * 114 to 126 outer lip, 127 to 139 inner lip, 140 to 161 left eye, 162 to 183 right eye, and
     * 184 and up contour. Example: 150 returns leftEyePoints[10].
     */
    private PointF getPoint(int faceIdx, int index) {
        FaceTracker face = frameData.faces[faceIdx];
        if (index >= 106 + 78) {
            return face.contourPoints[index - (106 + 78)];
        } else if (index >= 106 + 56) {
            return face.rightEyePoints[index - (106 + 56)];
        } else if (index >= 106 + 34) {
            return face.leftEyePoints[index - (106 + 34)];
        } else if (index >= 106 + 21) {
            return face.lipInnerPoints[index - (106 + 21)];
        } else if (index >= 106 + 8) {
            return face.lipOuterPoints[index - (106 + 8)];
        } else if (index >= 106) {
            // Extra points come from this filter's maskPoints, not from frameData.
            return maskPoints[faceIdx][index - 106];
        } else {
            return face.landmarks[index];
        }
    }

    @Override
    public void onAfterDraw(int srcTextureId) {
        super.onAfterDraw(srcTextureId);
        // Skips drawing when there is no face, no params, or no frame to draw over.
        if (frameData.faceCount == 0 || config.params == null || !frameData.hasFrame) {
            return;
        }

        int numOfFaces = Math.min(frameData.faceCount, config.maxFaces);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Premultiplied-alpha blending lays each mask over the frame that the main pass just drew.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        for (int i = 0; i < numOfFaces; ++i) {
            // Face i uses sampler i + 1, so each face reads its own mask sampler.
            GLES20.glUniform1i(drawMaskLocation, i + 1);

            // 绘制mask
            DeformConfig.DeformParams params = config.params;
            int[] faces = params.pointIndices;
            positionBuffer.position(0);
            for (int indice : faces) {
                PointF point = getPoint(i, indice);
                // Positions go through the inherited toNormalizedPoint, while texture coordinates
                // below are normalized separately.
                PointF fx = toNormalizedPoint(point.x, point.y);
                positionBuffer.put(fx.x).put(fx.y);
            }
            textureCoordBuffer.position(0);
            landmarkTextureBuffer.position(0);
            for (int indice : faces) {
                PointF point = getPoint(i, indice);
                // Divides by the output size and flips y, since pixel rows grow downward while
                // texture t grows upward: (360, 320) on 720x1280 gives (0.5, 0.75).
                textureCoordBuffer.put(point.x / outputWidth).put(1.0f - point.y / outputHeight);

                // Extra points 106 to 113 read the template warpedPoints. Every other index reads
                // basePoints directly, so basePoints must cover all the other indices in
                // pointIndices.
                if (indice >= 106 && indice < 114) {
                    landmarkTextureBuffer.put(
                            params.warpedPoints[indice - 106].x).put(
                            params.warpedPoints[indice - 106].y);
                } else {
                    landmarkTextureBuffer.put(params.basePoints[indice].x).put(
                            params.basePoints[indice].y);
                }
            }
            // The buffers were filled in sequence; each must be rewound to 0 because
            // glVertexAttribPointer reads from the current position.
            textureCoordBuffer.position(0);

            GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0,
                    textureCoordBuffer);
            GLES20.glEnableVertexAttribArray(texCoordLocation);

            // Binds the source frame on unit 0 for inputImageTexture.
            if (srcTextureId != -1) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                TextureBinder.bindTexture(getTarget(), srcTextureId);
                GLES20.glUniform1i(inputTextureLocation, 0);
            }

            positionBuffer.position(0);
            GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0,
                    positionBuffer);
            GLES20.glEnableVertexAttribArray(positionLocation);

            landmarkTextureBuffer.position(0);
            GLES20.glVertexAttribPointer(textureCoordinate2Location, 2, GLES20.GL_FLOAT, false, 0,
                    landmarkTextureBuffer);
            GLES20.glEnableVertexAttribArray(textureCoordinate2Location);

            // Every three indices form one triangle, so pointIndices.length should be a multiple
            // of 3.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, faces.length);

            // Attributes are disabled after each face so no later draw reads these client arrays.
            GLES20.glDisableVertexAttribArray(texCoordLocation);
            GLES20.glDisableVertexAttribArray(positionLocation);
            GLES20.glDisableVertexAttribArray(textureCoordinate2Location);
        }

        // Blending is switched off again so later passes draw without it.
        GLES20.glDisable(GLES20.GL_BLEND);
    }
}
