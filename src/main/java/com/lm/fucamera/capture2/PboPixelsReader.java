/*
 * Reads a rendered frame back into a Bitmap through OpenGL ES 3.0 pixel-pack buffers. configure
 * sizes the inherited framebuffer, then adds two PBOs, a full-screen quad with unrotated texture
 * coordinates, a second output framebuffer and a TransformFrameRender. uninit frees all of these,
 * and the base configure runs it first. readPixels lets the callback draw into the inherited
 * framebuffer, has the filter render that texture into the output framebuffer, reads the result
 * into a PBO, maps it and copies it into a new bitmap natively. configure must run with a current
 * GL context before readPixels.
 */
package com.lm.fucamera.capture2;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.os.Build;

import com.lm.camerabase.common.FrameBuffer;
import com.lm.camerabase.common.Rotation;
import com.lm.camerabase.gl.GlUtils30;
import com.lm.camerabase.utils.GlUtils;
import com.lm.camerabase.utils.JniEntryV2;
import com.lm.camerabase.utils.JniYuvEntry;
import com.lm.camerabase.utils.Logger;
import com.lm.fucamera.display.texture.TexCoordUtil;
import com.lm.fucamera.render.TransformFrameRender;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Requires API 18, the level at which Android exposes OpenGL ES 3.0 and GL_PIXEL_PACK_BUFFER.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class PboPixelsReader extends PixelsReader {
    private final String TAG = "PBOPixelsReader";
    private TransformFrameRender filter;
    private int pboIndex = 0;
    private IntBuffer pboIds;
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    protected FrameBuffer outputBuffer;

    @Override
    public void configure(int width, int height) {
        // Skips all work when already set up for this size, so repeated calls with one size keep
        // the existing GL objects.
        if (isConfigured() && mWidth == width && mHeight == height) {
            return;
        }

        // The base configure calls uninit, which dispatches to the override below, so old PBOs,
        // output buffer and filter are deleted before new ones are made. It also sets mWidth,
        // mHeight and mSize, e.g. 640x480 gives 1,228,800 bytes.
        super.configure(width, height);

        pboIds = IntBuffer.allocate(2);
        // Each of the two buffer names is bound to GL_PIXEL_PACK_BUFFER while
        // GlUtils30.allocVertexBuffer is given mSize. The binding is then cleared so unrelated
        // pixel reads go to client memory.
        GLES20.glGenBuffers(2, pboIds);
        GLES20.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboIds.get(0));
        GlUtils30.allocVertexBuffer(mSize);
        GLES20.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboIds.get(1));
        GlUtils30.allocVertexBuffer(mSize);
        GLES20.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
        pboIndex = 0;

        // GL needs direct, native-order buffers; 4 is bytes per float, and position(0) rewinds
        // after put so drawing starts at the first coordinate.
        vertexBuffer = ByteBuffer
            .allocateDirect(GlUtils.FULL_QUAD_VERTICES.length * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer();
        vertexBuffer.put(GlUtils.FULL_QUAD_VERTICES).position(0);
        float[] floatArray = TexCoordUtil.getTextureCoords(Rotation.NORMAL, false);
        texCoordBuffer = ByteBuffer
            .allocateDirect(floatArray.length * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer();
        texCoordBuffer.put(floatArray).position(0);

        outputBuffer = new FrameBuffer(mWidth, mHeight).init();

        filter = new TransformFrameRender();
        filter.init();
        filter.onOutputSizeChanged(mWidth, mHeight);
    }

    @Override
    public void uninit() {
        // Base uninit frees the framebuffer and zeroes the size, which also makes isConfigured
        // return false.
        super.uninit();
        if (pboIds != null) {
            GLES20.glDeleteBuffers(2, pboIds);
            pboIds = null;
        }
        pboIndex = 0;
        if (outputBuffer != null) {
            outputBuffer.destroy();
            outputBuffer = null;
        }

        if (filter != null) {
            filter.destroy();
            filter = null;
        }

    }

    @Override
    public Bitmap readPixels(FrameCallback callback) {
        // The callback draws the frame into the inherited framebuffer; binding 0 afterwards leaves
        // it unbound before the filter renders its texture into outputBuffer.
        callback.onTextureReady(framebuffer.frameBufferId);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        filter.draw(outputBuffer.frameBufferId, framebuffer.textureId, vertexBuffer, texCoordBuffer);
        // Waits for all queued drawing to complete before the read starts.
        GLES20.glFinish();
        Logger.i(TAG, "glReadPixels");
        // With a PBO bound, glReadPixels writes into that buffer instead of client memory, which
        // is why no destination pointer is passed.
        GLES20.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboIds.get(pboIndex));
        JniEntryV2.glReadPixels(0, 0, mWidth, mHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE);
        ByteBuffer copyByteBuffer = (ByteBuffer) GlUtils30.mapBufferRange(mSize);
        Logger.i(TAG, "capture width = " + mWidth + " height = " + mHeight);
        // If mapping returns null, this freshly created, all-zero bitmap is returned unchanged and
        // no unmap is attempted.
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        if (copyByteBuffer != null) {
            JniYuvEntry.copyPixelsFromPBOByteBuffer(bitmap, copyByteBuffer, mSize);
            GLES30.glUnmapBuffer(GLES30.GL_PIXEL_PACK_BUFFER);
        }
        // Unbinding the pack buffer restores normal glReadPixels behavior for other readers.
        GLES20.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
        return bitmap;
    }
}
