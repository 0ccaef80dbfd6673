/*
 * Draws the current sticker frame as one textured quad per detected face, sized and placed from
 * face landmarks and tilted in 3D by the face's roll, pitch and yaw. onOutputSizeChanged builds a
 * perspective projection from the output aspect ratio. For each face, draw converts landmark
 * pixels into units of half the output height, lays out the quad, and builds a model matrix that
 * rotates the quad around an anchor point. It then multiplies projection, view and model and draws
 * the quad with blending. Inside a group, the sticker uses the first member's program and only
 * prepares its frame before drawing its quads.
 */
package com.lemon.faceu.openglfilter.gpuimage.dstickers;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class Sticker3DFilter extends DynamicSticker {

    /**
     * Location of mvpMatrix; setUniforms fills it with the identity matrix, and each face's draw
     * overwrites it.
     */
    private int mvpMatrixLocation;

    /**
     * Same object as stickerInfo, kept with its subtype for the landmark indices and pixel sizes
     * that drive placement.
     */
    private ImageStickerInfo imageStickerInfo;
    /**
     * Holds 4 vertices of 3 floats each, refilled for every face.
     */
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;

    /**
     * Evaluates to 2.0. At depth 2, the frustum's visible half-height is also 2, so multiplying
     * half-height units by this keeps on-screen positions unchanged.
     */
    private final static float BOX_SIZE = 2.0f * 1.0f / Math.abs(1.0f);
    /**
     * Width divided by height; it stays 0 until a non-zero height arrives.
     */
    private float aspectRatio = 0.0f;		// 宽高比
    /** 输出高度的一半，用来把像素坐标换算到 OpenGL 坐标 */
    private float halfHeight = 1.0f;

    /** 最终的变换矩阵 */
    private float[] finalMatrix;
    /** 模型变换矩阵 */
    private float[] modelMatrix;
    /** 投影矩阵 */
    private float[] mProjectionMatrix;
    /** 视图变换矩阵 */
    private float[] viewMatrix;
    /** 最终的变换矩阵的中间值 */
    private float[] projViewMatrix;
    /** 顶点坐标矩阵 */
    private float[] quadVertices;
    /** 不进行变化的矩阵 */
    private static final float[] IDENTITY_MATRIX = {
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f,
    };

    public Sticker3DFilter(String urlPrefix, ImageStickerInfo stickerInfo) {
        super(stickerInfo, urlPrefix, "" +
                        "precision mediump float;" +
                        "attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        "uniform mat4 mvpMatrix; \n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = mvpMatrix * position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}",
                "" +
                        "precision mediump float;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "void main() {\n" +
                        "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "}\n");

        this.imageStickerInfo = stickerInfo;

        this.finalMatrix = new float[16];
        this.modelMatrix = new float[16];
        this.mProjectionMatrix = new float[16];
        this.viewMatrix = new float[16];
        this.projViewMatrix = new float[16];
        // 4 vertices x (x, y, z).
        this.quadVertices = new float[12];

        // Identity matrices until onOutputSizeChanged replaces the projection and view.
        Matrix.setIdentityM(this.modelMatrix, 0);
        Matrix.setIdentityM(this.viewMatrix, 0);
        Matrix.setIdentityM(this.mProjectionMatrix, 0);

        // 顶点缓存
        vertexBuffer = ByteBuffer.allocateDirect(3 * 4 * 4).
                order(ByteOrder.nativeOrder()).asFloatBuffer();

        vertexBuffer.position(0);

        texCoordBuffer = ByteBuffer.allocateDirect(2 * 4 * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();

        // The first bitmap row, loaded at t = 0, lands on the top edge of the quad, whose vertices
        // run bottom-left, bottom-right, top-left, top-right.
        float[] TEXTURE_NO_ROTATION = {
                0.0f, 1.0f,
                1.0f, 1.0f,
                0.0f, 0.0f,
                1.0f, 0.0f
        };

        texCoordBuffer.put(TEXTURE_NO_ROTATION);
        texCoordBuffer.position(0);
    }

    @Override
    public final void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);

        android.opengl.Matrix.setIdentityM(this.viewMatrix, 0);
        android.opengl.Matrix.setIdentityM(this.mProjectionMatrix, 0);

        float ratio;
        // A zero height uses ratio 1 and leaves aspectRatio and halfHeight at their previous
        // values.
        if(0 != height) {
            ratio = 1.0f * width / height;
            aspectRatio = ratio;
            halfHeight = (float)height / 2;
        } else {
            ratio = 1.0f;
        }

        // Near plane 1, far plane 3, and y from -1 to 1 at the near plane; quads at z = -2
        // therefore show y from -2 to 2.
        android.opengl.Matrix.frustumM(this.mProjectionMatrix, 0, -ratio, ratio, -1.0f, 1.0f, 1.0f, 3.0f);

        // Eye at the origin looking down -z with y up, which gives an identity view matrix.
        android.opengl.Matrix.setLookAtM(this.viewMatrix, 0, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, -1.0f, 0.0f, 1.0f, 0.0f);
    }

    @Override
    public final void onInitialized() {
        // Non-first group members build no program; they use the one the group assigns.
        if(!shouldDraw()) {
            return;
        }
        super.onInitialized();
        mvpMatrixLocation = GLES20.glGetUniformLocation(programId, "mvpMatrix");
    }

    @Override
    public final void setUniforms(int texture) {
        super.setUniforms(texture);
        // The identity matrix serves the full-screen base pass; each face quad later uploads its
        // own matrix.
        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, IDENTITY_MATRIX, 0);
    }

    @Override
    public final void draw(int textureId, FloatBuffer gLCubeBuffer, FloatBuffer gLTextureBuffer) {
        // Outside a group, the normal base pass runs. Inside a group, only uniforms, frame
        // preparation and pending tasks run, because member 0's drawWithBuffers already drew the
        // base.
        if (!inGroup) {
            super.draw(textureId, gLCubeBuffer, gLTextureBuffer);
        } else {
            // 成组贴纸共用第一个贴纸的程序，这里只设置参数并准备当前帧
            setUniforms(textureId);
            onPreDraw();
            runPendingTasks();
        }
        // No quads are drawn until a frame has been uploaded.
        if (-1 == this.textureId) {
            return;
        }else{
            // 渲染所有人脸
            for (int faceIndex = 0; faceIndex < frameData.faceCount; faceIndex++) {
                // 人脸关键点
                PointF[] landmarks = frameData.faces[faceIndex].landmarks;

                // 两个参考点之间的距离作为人脸的宽度
                float faceWidth1 = landmarks[imageStickerInfo.frameLimit].x - landmarks[imageStickerInfo.frameDelay].x;
                // Face size is the distance between landmarks frameDelay and frameLimit; e.g. a
                // gap of (60, 80) gives 100.
                float faceHeight1 = landmarks[imageStickerInfo.frameLimit].y - landmarks[imageStickerInfo.frameDelay].y;
                float faceWidth = (float) Math.sqrt(faceWidth1 * faceWidth1 + faceHeight1 * faceHeight1);
                // 人脸的宽度除以参考的宽度进行缩放
                faceWidth = faceWidth / (float)imageStickerInfo.scaleWidth * imageStickerInfo.width;
                float faceHeight = imageStickerInfo.height * faceWidth / (float)imageStickerInfo.width;

                // 设置锚点
                float anchorX = 0f;
                float anchorY = 0f;
                // The anchor is the average of the frameIndices landmarks; an empty array makes it
                // NaN.
                for(int i = 0 ; i < imageStickerInfo.frameIndices.length ; i++) {
                    PointF marginPoint = landmarks[imageStickerInfo.frameIndices[i]];
                    anchorX += marginPoint.x;
                    anchorY += marginPoint.y;
                }

                // 锚点为平均值
                float marginLeft = anchorX / (float)imageStickerInfo.frameIndices.length;
                float marginTop = anchorY / (float)imageStickerInfo.frameIndices.length;

                // 锚点到贴纸中心的偏移
                float wr = (imageStickerInfo.width / 2.0f - imageStickerInfo.frameWidth);
                float hr = (imageStickerInfo.height / 2.0f - imageStickerInfo.frameHeight);
                float offsetLeft = wr / (float)imageStickerInfo.width * faceWidth;
                float offsetTop = hr / (float)imageStickerInfo.height * faceHeight;

                // 换算成以输出高度的一半为单位
                float tmpMarginLeft = marginLeft / halfHeight;
                float tmpMarginTop = marginTop / halfHeight;
                float tmpAbsoluteWidth = faceWidth / halfHeight;
                float tmpAbsoluteHeight = faceHeight / halfHeight;
                float tmpOffsetLeft = offsetLeft / halfHeight;
                float tmpOffsetTop = offsetTop / halfHeight;

                // 贴纸中心，原点移到屏幕中心，y 轴朝上
                float backupMarginTop = 1.0f - (tmpMarginTop + tmpOffsetTop);
                float backupMarginLeft = tmpMarginLeft + tmpOffsetLeft - aspectRatio;
                // 旋转中心，即锚点
                float pivotX = (backupMarginLeft - tmpOffsetLeft) * BOX_SIZE;
                float pivotY = (tmpOffsetTop + backupMarginTop) * BOX_SIZE;
                // 坐标中心
                float absoluteLeft = backupMarginLeft * BOX_SIZE;
                float absoluteTop = backupMarginTop * BOX_SIZE;

                float actualWidth = tmpAbsoluteWidth * BOX_SIZE;
                float actualHeight = tmpAbsoluteHeight * BOX_SIZE;

                // 计算顶点坐标矩阵
                quadVertices[3] = quadVertices[9] = absoluteLeft + actualWidth / 2;
                quadVertices[0] = quadVertices[6] = absoluteLeft - actualWidth / 2;
                quadVertices[1] = quadVertices[4] = absoluteTop - actualHeight / 2;
                quadVertices[7] = quadVertices[10] = absoluteTop + actualHeight / 2;
                quadVertices[2] = quadVertices[5] = quadVertices[8] = quadVertices[11] = -BOX_SIZE;

                // Each face refills the same buffer, then it is rewound for GL.
                vertexBuffer.clear();
                vertexBuffer.put(quadVertices);
                vertexBuffer.position(0);

                // 将最终的变换矩阵初始化为一个单位矩阵
                android.opengl.Matrix.setIdentityM(this.finalMatrix, 0);

                // 将投影与视图相乘的中间矩阵初始化为一个单位矩阵
                android.opengl.Matrix.setIdentityM(this.projViewMatrix, 0);

                // 将模型矩阵初始化为一个单位矩阵
                android.opengl.Matrix.setIdentityM(this.modelMatrix, 0);

                // 先把锚点平移过来，绕锚点旋转后再移回去
                android.opengl.Matrix.translateM(this.modelMatrix, 0, pivotX, pivotY, -BOX_SIZE);

                // Yaw is capped at 3 with no lower limit. When pitch goes beyond ±12, a third of
                // the cut-off part is added back; e.g. yaw 9 and pitch 15 give 3 + 2 = 5.
                float changeYaw = frameData.faces[faceIndex].yaw;
                float changePitch = frameData.faces[faceIndex].pitch;

                // 限制绕 x 轴旋转的角度
                if (changeYaw > 3 ) changeYaw = 3;
                if (changePitch > 12 || changePitch < -12) {
                    changeYaw += (frameData.faces[faceIndex].yaw - changeYaw) / 3;
                }

                // 依次绕 z、y、x 轴旋转
                android.opengl.Matrix.rotateM(
                        this.modelMatrix,
                        0,
                        frameData.faces[faceIndex].roll,
                        0f,
                        0f,
                        1f
                );
                android.opengl.Matrix.rotateM(
                        this.modelMatrix,
                        0,
                        -changePitch,
                        0f,
                        1f,
                        0f
                );

                android.opengl.Matrix.rotateM(
                        this.modelMatrix,
                        0,
                        changeYaw,
                        1f,
                        0f,
                        0f
                );

                // The z of 2 undoes the earlier -BOX_SIZE, so the rotation turns about (pivotX,
                // pivotY, -2); it has to follow BOX_SIZE if that value changes.
                android.opengl.Matrix.translateM(
                        this.modelMatrix,
                        0,
                        -pivotX,
                        -pivotY,
                        2f);

                // final = projection x view x model.
                android.opengl.Matrix.multiplyMM(this.projViewMatrix, 0, this.mProjectionMatrix, 0, this.viewMatrix, 0);
                android.opengl.Matrix.multiplyMM(this.finalMatrix, 0, this.projViewMatrix, 0, this.modelMatrix, 0);

                // 一个特效的绘制状态只需要设置一次就可以了，所以成组贴纸只调第一次
                if(!this.inGroup) {
                    this.onDrawBegin();
                }

                // 传送顶点数据到渲染管线，并使之生效
                GLES20.glEnableVertexAttribArray(positionLocation);
                GLES20.glEnableVertexAttribArray(texCoordLocation);

                GLES20.glVertexAttribPointer(
                        positionLocation,
                        3,
                        GLES20.GL_FLOAT,
                        false,
                        0,
                        vertexBuffer);

                GLES20.glVertexAttribPointer(
                        texCoordLocation,
                        2,
                        GLES20.GL_FLOAT,
                        false,
                        0,
                        texCoordBuffer);

                // Replaces the identity matrix from setUniforms with this face's transform.
                GLES20.glUniformMatrix4fv(
                        this.mvpMatrixLocation,
                        1,
                        false,
                        this.finalMatrix,
                        0);

                // 绑定贴纸纹理
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                // Binds the sticker frame on unit 0, replacing whatever the base pass left bound
                // there.
                GLES20.glBindTexture(getTarget(), this.textureId);
                GLES20.glUniform1i(this.inputTextureLocation, 0);

                // 以其顶点数据绘制
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

                // 禁用某些属性（和GLES20.glEnableVertexAttribArray(xxx)相对应）
                GLES20.glDisableVertexAttribArray(positionLocation);
                GLES20.glDisableVertexAttribArray(texCoordLocation);
                // Unbinds so that later filters do not sample the sticker by accident.
                GLES20.glBindTexture(getTarget(), 0);

                if(!this.inGroup) {
                    this.onDrawEnd();
                }
            }
        }
    }

    @Override
    public final void onDrawBegin() {
        // Blends with ONE and ONE_MINUS_SRC_ALPHA, which expects premultiplied-alpha colour. It
        // also selects the program so that grouped members sharing it draw with it.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glUseProgram(programId);
    }

    @Override
    public final void onDrawEnd() {
        // Clears the program and turns blending off again.
        GLES20.glUseProgram(0);
        GLES20.glDisable(GLES20.GL_BLEND);
    }
}
