/*
 * Forms a singly linked chain of image processors that share one render target. process,
 * setOutputSize and destroy each forward to the next node. When there is no next node, process
 * returns -1 to mean that no texture was produced. Subclasses inherit one vertex buffer and one
 * texture-coordinate buffer for drawing a full-screen quad.
 */
package com.lm.fucamera.pipeline;

import com.lm.camerabase.utils.GlUtils;
import com.lm.fucamera.display.FrameRenderTarget;
import com.lm.fucamera.display.IImageProvider;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public abstract class BaseProcessor implements ImageProcessor {

    protected FrameRenderTarget context;
    protected ImageProcessor nextNode = null;

    protected int mSurfaceWidth;
    protected int mSurfaceHeight;

    protected final FloatBuffer vertexBuffer;
    protected final FloatBuffer texCoordBuffer;

    public BaseProcessor(FrameRenderTarget stats) {
        context = stats;
        // GL reads vertex data outside the Java heap, so the buffers must be direct and in native
        // byte order. The array length times 4 gives the byte size of the floats. Setting the
        // position back to 0 after put lets the draw calls read from the start of the buffer.
        vertexBuffer = ByteBuffer.allocateDirect(GlUtils.FULL_QUAD_VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(GlUtils.FULL_QUAD_VERTICES).position(0);

        texCoordBuffer = ByteBuffer.allocateDirect(GlUtils.TEXTURE_COORD_VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer.put(GlUtils.TEXTURE_COORD_VERTICES).position(0);
    }


    @Override
    public int process(IImageProvider.FrameSession frameSession) {
        return nextNode != null
            ? nextNode.process(frameSession)
            : -1;
    }

    @Override
    public final void setNext(ImageProcessor next) {
        nextNode = next;
    }

    @Override
    public final ImageProcessor getNext() {
        return nextNode;
    }

    @Override
    public void setOutputSize(int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        if (nextNode != null) {
            nextNode.setOutputSize(width, height);
        }
    }

    @Override
    public void destroy() {
        if (nextNode != null) {
            nextNode.destroy();
        }
    }
}
