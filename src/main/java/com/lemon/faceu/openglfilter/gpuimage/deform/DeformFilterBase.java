/*
 * Draws a per-face deformation on top of the frame. Each frame, detected landmarks are optionally
 * nudged by the config's warp rules, and a set of extended points is pushed outward from landmark
 * 46. After the base pass, each face is redrawn as a triangle mesh whose positions and sampling
 * coordinates come from the live frame, while a second coordinate set comes from the config's
 * template points. The constructor sizes the buffers and builds the template extended points,
 * updateFrameData refreshes the per-face points, and onAfterDraw draws from what updateFrameData
 * left for that frame.
 */
package com.lemon.faceu.openglfilter.gpuimage.deform;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.lemon.faceu.openglfilter.gpuimage.config.MultiImageFilter;
import com.lemon.faceu.openglfilter.gpuimage.util.TextureBinder;
import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.detect.FaceTracker;
import com.lm.camerabase.utils.JniEntry;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public abstract class DeformFilterBase extends MultiImageFilter {
    DeformConfig config;
    String basePath;

    /**
     * Landmarks turned into extended points; slot k of the extended set is addressed as 106 + k in
     * pointIndices, so this array's length fixes how many extended indices are valid.
     */
    static final int landmarkIndices[] = {34, 6, 12, 16, 20, 26, 41, 43};

    FloatBuffer vertexBuffer;
    FloatBuffer texCoordBuffer;
    FloatBuffer texCoord2Buffer;    // 给drawMask用以配置texture2
    int textureCoord2Location;
    int drawMaskLocation;
    /**
     * Per-face extended points in frame coordinates, five slots preallocated and rewritten in
     * place by updateFrameData.
     */
    PointF[][] warpedPoints;
    /**
     * Scratch landmark sets filled by the warp rules and returned in place of the detected faces
     * when useWarped is set.
     */
    FaceTracker[] warpedLandmarks;

    public DeformFilterBase(String basePath, DeformConfig config) {
        super(basePath,
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}",

            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}");

        this.basePath = basePath;
        this.config = config;

        // Without params nothing is allocated; updateFrameData and onAfterDraw then take their
        // early exits before touching the buffers.
        if (this.config.params == null) return;

        int bytesPerFloat = 4;
        int coordsPerVertex = 2;
        int vertexStride = coordsPerVertex * bytesPerFloat;
        int vertexNum = this.config.params.pointIndices.length;

        // Each buffer holds two floats per entry of pointIndices, so pointIndices must not grow
        // after construction.
        ByteBuffer bb = ByteBuffer.allocateDirect(vertexNum * vertexStride);
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
        bb = ByteBuffer.allocateDirect(vertexNum * vertexStride);
        bb.order(ByteOrder.nativeOrder());
        texCoordBuffer = bb.asFloatBuffer();
        bb = ByteBuffer.allocateDirect(vertexNum * vertexStride);
        bb.order(ByteOrder.nativeOrder());
        texCoord2Buffer = bb.asFloatBuffer();

        // Builds the template extended points: each listed base point is moved away from base
        // point 46 to twice its distance, the last one to three times. E.g., anchor (0.5, 0.5) and
        // point (0.6, 0.4) give (0.7, 0.3), or (0.8, 0.2) for the last. Any warpedPoints already
        // in the config are replaced.
        this.config.params.warpedPoints = new PointF[landmarkIndices.length];
        PointF baseAnchor = this.config.params.basePoints[46];
        for (int i = 0; i < landmarkIndices.length; ++i) {
            PointF originPt = this.config.params.basePoints[landmarkIndices[i]];
            float scale = (i == landmarkIndices.length - 1) ? 3 : 2;
            float disX = (originPt.x - baseAnchor.x) * scale;
            float disY = (originPt.y - baseAnchor.y) * scale;
            this.config.params.warpedPoints[i] = new PointF(baseAnchor.x + disX, baseAnchor.y + disY);
        }

        warpedLandmarks = createWarpedLandmarks();
        warpedPoints = createWarpedPoints();
    }

    @Override
    public final int loadShaderProgram() {
        // The program id comes from the native entry; initLocations then looks up
        // inputTextureCoordinate2 and drawMask in that program.
        return JniEntry.LoadMakeUpFilter();
    }

    @Override
    public void initLocations() {
        super.initLocations();
        textureCoord2Location = GLES20.glGetAttribLocation(getProgramId(), "inputTextureCoordinate2");
        drawMaskLocation = GLES20.glGetUniformLocation(getProgramId(), "drawMask");
    }

    private static FaceTracker[] createWarpedLandmarks() {
        FaceTracker[] faces = new FaceTracker[5];

        for (int i = 0; i < 5; ++i) {
            faces[i] = new FaceTracker();
        }

        return faces;
    }

    private static PointF[][] createWarpedPoints() {
        PointF[][] pts = new PointF[5][];
        for (int i = 0; i < 5; ++i) {
            pts[i] = new PointF[landmarkIndices.length];
            for (int j = 0; j < landmarkIndices.length; ++j) {
                pts[i][j] = new PointF();
            }
        }

        return pts;
    }

    @Override
    public final FaceTracker[] updateFrameData(DetectResult detectResult, int detectRotateDegree, int detectDegree) {
        // With no faces or no params, only the plain superclass update runs and the detected faces
        // are returned untouched.
        if (detectResult.faceCount == 0 || this.config.params == null) {
            super.updateFrameData(detectResult, detectRotateDegree, detectDegree);
            return detectResult.faces;
        }

        // Faces past maxFaces get neither warping nor extended points.
        int faceCount = Math.min(detectResult.faceCount, this.config.maxFaces);

        FaceTracker[] faces = detectResult.faces;
        boolean hasRules = this.config.params.warpRules.length > 0;
        if (hasRules) {
            for (int faceIdx = 0; faceIdx < faceCount; ++faceIdx) {
                PointF[] warpedMarks = warpedLandmarks[faceIdx].landmarks;
                PointF[] originMarks = detectResult.faces[faceIdx].landmarks;

                // Copies the first 106 landmarks so that points without a rule keep their detected
                // positions.
                for (int i = 0; i < 106; ++i) {
                    warpedMarks[i].x = originMarks[i].x;
                    warpedMarks[i].y = originMarks[i].y;
                }

                // Rules read only originMarks, so one rule's output never feeds another, and a
                // later rule with the same startIndex wins. E.g., in x: start 0, pivot 10 at
                // weight 0.5 gives 5; target 20 at weight 0.5 then gives 5 + 15 * 0.5 = 12.5.
                for (DeformConfig.WarpRule rule : this.config.params.warpRules) {
                    int index = rule.startIndex;
                    PointF pt = new PointF(originMarks[rule.startIndex].x, originMarks[rule.startIndex].y);
                    pt.x += (originMarks[rule.pivotIndex].x - pt.x) * rule.pivotWeight;
                    pt.y += (originMarks[rule.pivotIndex].y - pt.y) * rule.pivotWeight;
                    pt.x += (originMarks[rule.targetIndex].x - pt.x) * rule.targetWeight;
                    pt.y += (originMarks[rule.targetIndex].y - pt.y) * rule.targetWeight;
                    warpedMarks[index] = pt;
                }

                warpedLandmarks[faceIdx].update();
            }
            faces = warpedLandmarks;
        }

        // Same outward push as in the constructor, but from the detected landmarks into this
        // face's preallocated points. E.g., anchor (100, 100) and point (110, 90) give (120, 80),
        // or (130, 70) for the last point.
        for (int faceIdx = 0; faceIdx < faceCount; ++faceIdx) {
            PointF[] lms = detectResult.faces[faceIdx].landmarks;
            PointF anchor = lms[46];
            PointF[] pts = warpedPoints[faceIdx];
            for (int ptIdx = 0; ptIdx < landmarkIndices.length; ++ptIdx) {
                PointF rawPt = lms[landmarkIndices[ptIdx]];
                float scale = (ptIdx == landmarkIndices.length - 1) ? 3 : 2;
                float disX = (rawPt.x - anchor.x) * scale;
                float disY = (rawPt.y - anchor.y) * scale;
                pts[ptIdx].x = anchor.x + disX;
                pts[ptIdx].y = anchor.y + disY;
            }

        }

        super.updateFrameData(detectResult, detectRotateDegree, detectDegree);

        // The warp rules have already run; useWarped only decides whether the caller receives the
        // warped landmark sets or the detected ones.
        if (!this.config.params.useWarped) {
            faces = detectResult.faces;
        }
        return faces;
    }

    @Override
    public void setUniforms(int programId) {
        super.setUniforms(programId);
        // drawMask is 0 for the base pass; onAfterDraw switches it to the face number for each
        // extra pass.
        GLES20.glUniform1i(drawMaskLocation, 0);
    }

    @Override
    public final void onAfterDraw(int frameBufferTextureId) {
        super.onAfterDraw(frameBufferTextureId);
        int faceCount = frameData.faceCount;
        if (faceCount == 0) return;

        if (this.config.params == null) return;

        faceCount = Math.min(faceCount, this.config.maxFaces);

        // One extra draw per face, capped by maxFaces, with drawMask set to i + 1 so the program
        // can tell the faces apart.
        for (int i = 0; i < faceCount; ++i) {
            // vertex
            PointF[] facePts = frameData.getFacePoints(i);
            PointF[] pts = warpedPoints[i];

            // draw color
            GLES20.glUniform1i(drawMaskLocation, i + 1);

            // draw vertex
            int[] indices = this.config.params.pointIndices;

            // indices >= 106 refer to the extended points
            vertexBuffer.position(0);
            for (int j = 0; j < indices.length; ++j) {
                PointF temp = indices[j] >= 106 ? pts[indices[j] - 106] : facePts[indices[j]];
                PointF pt = toNormalizedPoint(temp.x, temp.y);
                vertexBuffer.put(pt.x).put(pt.y);
            }

            // Sampling coordinates are the screen point over the view size with v flipped, e.g. y
            // 320 in a 1280-high view gives v 0.75. The second set takes the template point with
            // the same index: base points below 106, the constructor's extended template points
            // from 106 on.
            texCoordBuffer.position(0);
            texCoord2Buffer.position(0);
            for (int j = 0; j < indices.length; ++j) {
                PointF temp = indices[j] >= 106 ? pts[indices[j] - 106] : facePts[indices[j]];
                float u = temp.x / viewWidth;
                float v = 1.0f - temp.y / viewHeight;
                texCoordBuffer.put(u).put(v);
                if (indices[j] >= 106) {
                    texCoord2Buffer.put(this.config.params.warpedPoints[indices[j] - 106].x)
                            .put(this.config.params.warpedPoints[indices[j] - 106].y);
                } else {
                    texCoord2Buffer.put(this.config.params.basePoints[indices[j]].x)
                            .put(this.config.params.basePoints[indices[j]].y);
                }
            }
            texCoordBuffer.position(0);
            GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
            GLES20.glEnableVertexAttribArray(texCoordLocation);

            // With -1, nothing is bound here and the draw samples whatever texture unit 0 already
            // holds.
            if (frameBufferTextureId != -1) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                TextureBinder.bindTexture(getTarget(), frameBufferTextureId);
                GLES20.glUniform1i(inputTextureLocation, 0);
            }

            vertexBuffer.position(0);
            GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
            GLES20.glEnableVertexAttribArray(positionLocation);

            texCoord2Buffer.position(0);
            GLES20.glVertexAttribPointer(textureCoord2Location, 2, GLES20.GL_FLOAT, false, 0, texCoord2Buffer);
            GLES20.glEnableVertexAttribArray(textureCoord2Location);

            // Each consecutive triple of pointIndices forms one triangle.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, indices.length);

            // Disabling the arrays after each face keeps these client-side buffers from staying
            // attached to later draws.
            GLES20.glDisableVertexAttribArray(texCoordLocation);
            GLES20.glDisableVertexAttribArray(positionLocation);
            GLES20.glDisableVertexAttribArray(textureCoord2Location);
        }
    }
}
