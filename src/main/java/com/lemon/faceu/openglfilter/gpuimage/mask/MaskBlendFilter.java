/*
 * Blends a per-face mask image over the camera frame. After the base pass, each face is redrawn as
 * a triangle mesh built from its landmarks plus extra points placed by offsets, and the fragment
 * shader lays that face's mask texture over the frame. The constructor reads the MaskConfig items
 * to size the vertex buffers, lay out each item's mask coordinates and register one image per
 * item. onAfterDraw then, for each face, rotates and scales the offsets into frame positions,
 * fills the three attribute buffers and draws. Item i serves face i, and drawMask picks which mask
 * texture the shader samples.
 */
package com.lemon.faceu.openglfilter.gpuimage.mask;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.opengl.GLES20;

import com.lemon.faceu.openglfilter.gpuimage.config.MultiImageFilter;
import com.lemon.faceu.openglfilter.gpuimage.util.TextureBinder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class MaskBlendFilter extends MultiImageFilter {
    MaskConfig config;
    String basePath;

    FloatBuffer vertexBuffer;
    FloatBuffer texCoordBuffer;
    FloatBuffer texCoord2Buffer;    // 给drawMask用以配置texture2
    int textureCoord2Location;
    int drawMaskLocation;
    /**
     * Per item, mask-image coordinates for landmark indices below 200, indexed by landmark number.
     */
    PointF[][] faceLandmarks;
    /**
     * Per item, mask-image coordinates of extra points, with slot k holding point 200 + k.
     */
    PointF[][] extraPoints;
    /**
     * Frame positions of the extra points for the face being drawn, shared by all faces and
     * rewritten on each pass.
     */
    PointF[] extraWarped;
    /**
     * Row-major 3x3 values from Matrix.getValues; transformPoint reads only the first two rows.
     */
    float[] rotateBackMatrix = new float[9];
    float[] rotateForwardMatrix = new float[9];

    public MaskBlendFilter(String basePath, MaskConfig config) {
        // drawMask 0 leaves the frame color as sampled; values 1 to 5 sample inputImageTexture2 to
        // 6 at the mask coordinates, and blendNormal puts that color over the frame, with the mask
        // as the top layer.
        super(basePath,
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
            "vec4 blendNormal(vec4 c1, vec4 c2) {\n" +
            "    vec4 outputColor;\n" +
            "    outputColor.r = c1.r + c2.r * c2.a * (1.0 - c1.a);\n" +
            "    outputColor.g = c1.g + c2.g * c2.a * (1.0 - c1.a);\n" +
            "    outputColor.b = c1.b + c2.b * c2.a * (1.0 - c1.a);\n" +
            "    outputColor.a = c1.a + c2.a * (1.0 - c1.a);\n" +
            "    return outputColor;\n" +
            "}\n" +
            "\n" +
            "void main() {\n" +
            "    vec2 coord = vec2(textureCoordinate2.x, textureCoordinate2.y);\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    if (drawMask == 1) {\n" +
            "        vec4 color2 = texture2D(inputImageTexture2, coord);\n" +
            "        gl_FragColor = blendNormal(color2, gl_FragColor);\n" +
            "    } else if (drawMask == 2) {\n" +
            "        vec4 color2 = texture2D(inputImageTexture3, textureCoordinate2);\n" +
            "        gl_FragColor = blendNormal(color2, gl_FragColor);\n" +
            "    } else if (drawMask == 3) {\n" +
            "        vec4 color2 = texture2D(inputImageTexture4, textureCoordinate2);\n" +
            "        gl_FragColor = blendNormal(color2, gl_FragColor);\n" +
            "    } else if (drawMask == 4) {\n" +
            "        vec4 color2 = texture2D(inputImageTexture5, textureCoordinate2);\n" +
            "        gl_FragColor = blendNormal(color2, gl_FragColor);\n" +
            "    } else if (drawMask == 5) {\n" +
            "        vec4 color2 = texture2D(inputImageTexture6, textureCoordinate2);\n" +
            "        gl_FragColor = blendNormal(color2, gl_FragColor);\n" +
            "    }\n" +
            "}");

        this.config = config;
        this.basePath = basePath;

        // Buffers are sized for the longest pointIndices among the items so that one set serves
        // every face; e.g., items with 30 and 48 indices give room for 48 vertices.
        int maxCount = 0;
        for (MaskConfig.MaskItem item : this.config.items) {
            if (item.pointIndices.length > maxCount) {
                maxCount = item.pointIndices.length;
            }
        }

        int bytesPerFloat = 4;
        int coordsPerVertex = 2;
        int vertexStride = coordsPerVertex * bytesPerFloat;
        int vertexNum = maxCount;

        ByteBuffer bb = ByteBuffer.allocateDirect(vertexNum * vertexStride);
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
        bb = ByteBuffer.allocateDirect(vertexNum * vertexStride);
        bb.order(ByteOrder.nativeOrder());
        texCoordBuffer = bb.asFloatBuffer();
        bb = ByteBuffer.allocateDirect(vertexNum * vertexStride);
        bb.order(ByteOrder.nativeOrder());
        texCoord2Buffer = bb.asFloatBuffer();

        faceLandmarks = new PointF[this.config.items.size()][];
        extraPoints = new PointF[this.config.items.size()][];

        int extraDimMax = 200;
        for (int i = 0; i < this.config.items.size(); ++i) {
            MaskConfig.MaskItem item = this.config.items.get(i);
            faceLandmarks[i] = new PointF[106];

            // extraDim starts at 200, so extraPoints gets at least one slot even with no index at
            // or above 200. E.g., extraIndices {3, 200, 205} give six slots with 0 and 5 filled,
            // while index 3 goes into faceLandmarks.
            int extraDim = 200;
            for (int j = 0; j < item.extraIndices.length; ++j) {
                if (extraDim < item.extraIndices[j]) {
                    extraDim = item.extraIndices[j];
                }
            }
            extraPoints[i] = new PointF[extraDim - 200 + 1];

            for (int j = 0; j < item.extraIndices.length; ++j) {
                int idx = item.extraIndices[j];
                if (idx >= 200) {
                    // The tables hold the config's own PointF objects, not copies.
                    extraPoints[i][idx - 200] = item.extraOffsets[j];
                } else {
                    faceLandmarks[i][idx] = item.extraOffsets[j];
                }
            }

            if (extraDim > extraDimMax) extraDimMax = extraDim;
        }

        // Sized by the largest extra index over all items so that any item's extra points fit.
        extraWarped = new PointF[extraDimMax - 200 + 1];
        for (int i = 0; i < extraWarped.length; ++i) {
            extraWarped[i] = new PointF();
        }

        // One image per item, registered in item order.
        for (int i = 0; i < this.config.items.size(); ++i) {
            String resourceUrl = this.basePath + "/" + this.config.items.get(i).resourceName;
            addFilePath(resourceUrl);
        }
    }

    @Override
    public final void initLocations() {
        super.initLocations();
        textureCoord2Location = GLES20.glGetAttribLocation(getProgramId(), "inputTextureCoordinate2");
        drawMaskLocation = GLES20.glGetUniformLocation(getProgramId(), "drawMask");
    }

    @Override
    public final void setUniforms(int programId) {
        super.setUniforms(programId);
        GLES20.glUniform1i(drawMaskLocation, 0);
    }

    /**
     * Applies the affine part of a row-major 3x3 matrix and ignores the last row, which is enough
     * for the pure rotations built in onAfterDraw.
     */
    private static PointF transformPoint(float x, float y, float[] matrix) {
        PointF out = new PointF();
        out.x = x * matrix[0] + y * matrix[1] + matrix[2];
        out.y = x * matrix[3] + y * matrix[4] + matrix[5];
        return out;
    }

    @Override
    public final void onAfterDraw(int frameBufferTextureId) {
        super.onAfterDraw(frameBufferTextureId);
        if (frameData.faceCount == 0) return;

        // Faces beyond the number of items are not drawn.
        int realFaceCount = Math.min(frameData.faceCount, this.config.items.size());
        for (int faceIdx = 0; faceIdx < realFaceCount; ++faceIdx) {

            PointF[] lm = frameData.getFacePoints(faceIdx);
            GLES20.glUniform1i(drawMaskLocation, faceIdx + 1);
            MaskConfig.MaskItem item = this.config.items.get(faceIdx);

            vertexBuffer.position(0);
            texCoordBuffer.position(0);
            texCoord2Buffer.position(0);

            // vectorNorth = [0, -1]
            // vectorFace = lm[43] - lm[46]
            float angle = (float)Math.acos((0 * (lm[43].x - lm[46].x) + (-1) * (lm[43].y - lm[46].y)) / 1 / Math.sqrt((lm[43].x - lm[46].x) * (lm[43].x - lm[46].x) + (lm[43].y - lm[46].y) * (lm[43].y - lm[46].y)));
            // acos only yields 0 to π, so the sign comes from x: a face vector pointing left makes
            // the angle negative. E.g., lm[43] straight above lm[46] gives 0, to the right at the
            // same height gives π/2, and to the left gives -π/2.
            if (0 > lm[43].x - lm[46].x) angle = -angle;

            // The forward matrix rotates by -angle degrees about lm[46], turning the lm[46]→lm[43]
            // direction to point up (negative y); the back matrix undoes it. E.g., with angle π/2
            // the vector (1, 0) becomes (0, -1).
            float anchorX = lm[46].x;
            float anchorY = lm[46].y;
            Matrix matrix = new Matrix();
            matrix.setValues(new float[]{1, 0, 0, 0, 1, 0, 0, 0, 1});
            matrix.setRotate((float) (angle*180 / 3.1415926535897932384626433), anchorX, anchorY);
            matrix.getValues(rotateBackMatrix);

            matrix = new Matrix();
            matrix.setValues(new float[]{1, 0, 0, 0, 1, 0, 0, 0, 1});
            matrix.setRotate((float) (-angle*180 / 3.1415926535897932384626433), anchorX, anchorY);
            matrix.getValues(rotateForwardMatrix);

            //scaleBase
            float scaleBaseX = lm[item.anchorIndices[0]].x;
            float scaleBaseY = lm[item.anchorIndices[0]].y;
            float scaleBaseX2 = lm[item.anchorIndices[1]].x;
            float scaleBaseY2 = lm[item.anchorIndices[1]].y;
            // Distance between the two anchor landmarks; offsets are multiples of it, so the mask
            // scales with the face.
            float scaleBase = (float)Math.sqrt((scaleBaseX - scaleBaseX2) * (scaleBaseX - scaleBaseX2) + (scaleBaseY - scaleBaseY2) * (scaleBaseY - scaleBaseY2));

            // The k-th source landmark is rotated upright, shifted by its offset times scaleBase
            // and rotated back, and becomes extra point 200 + k. E.g., scaleBase 80 and offset (0,
            // -0.5) move it 40 pixels along the face's up direction. offsets needs an entry for
            // each source index.
            for (int index = 0; index < item.sourceIndices.length; ++index) {
                int idx = item.sourceIndices[index];
                PointF temp = transformPoint(lm[idx].x, lm[idx].y, rotateForwardMatrix);
                temp.x += item.offsets[index].x * scaleBase;
                temp.y += item.offsets[index].y * scaleBase;
                extraWarped[index] = transformPoint(temp.x, temp.y, rotateBackMatrix);
            }
            // For each vertex, the mask coordinates come from the item's tables, the position from
            // the landmark or extra point, and the frame sampling coordinates from that position
            // over the output size with v flipped, e.g. y 300 of 1200 gives v 0.75.
            for (int index = 0; index < item.pointIndices.length; ++index) {
                int idx = item.pointIndices[index];
                if (idx >= 200) {
                    texCoord2Buffer.put(extraPoints[faceIdx][idx - 200].x).put(extraPoints[faceIdx][idx - 200].y);
                    PointF normalizeV = toNormalizedPoint(extraWarped[idx - 200].x, extraWarped[idx - 200].y);
                    vertexBuffer.put(normalizeV.x).put(normalizeV.y);
                    texCoordBuffer.put(extraWarped[idx - 200].x / outputWidth).put(1.0f - extraWarped[idx - 200].y / outputHeight);
                } else {
                    texCoord2Buffer.put(faceLandmarks[faceIdx][idx].x).put(faceLandmarks[faceIdx][idx].y);
                    PointF normalizeV = toNormalizedPoint(lm[idx].x, lm[idx].y);
                    vertexBuffer.put(normalizeV.x).put(normalizeV.y);
                    texCoordBuffer.put(lm[idx].x / outputWidth).put(1.0f - lm[idx].y / outputHeight);
                }
            }

            texCoordBuffer.position(0);

            GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
            GLES20.glEnableVertexAttribArray(texCoordLocation);

            // With -1, nothing is bound here and texture unit 0 keeps its current binding.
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

            // Each consecutive three entries of pointIndices form one triangle.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, item.pointIndices.length);

            // Disabling the arrays after each face keeps these client-side buffers from staying
            // attached to later draws.
            GLES20.glDisableVertexAttribArray(texCoordLocation);
            GLES20.glDisableVertexAttribArray(positionLocation);
            GLES20.glDisableVertexAttribArray(textureCoord2Location);

        }

        // 解除纹理绑定
        TextureBinder.bindTexture(getTarget(), 0);
    }
}
