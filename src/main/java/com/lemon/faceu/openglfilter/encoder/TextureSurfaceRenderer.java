/*
 * Takes frames that arrive on a SurfaceTexture it builds around an external OES texture, and draws
 * them through a filter chain into the EGL surface owned by the base render loop. The producer's
 * onFrameAvailable sets a flag under this object's lock. drawFrame on the render thread consumes
 * that flag, latches the image and its transform matrix, runs queued filter changes and then
 * renders the chain. When pipeHelper is set, each drawn frame is bracketed by enterReader and
 * signalWriterDone, and stop() also calls forceStop on it.
 */
package com.lemon.faceu.openglfilter.encoder;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Build;

import com.lemon.faceu.openglfilter.core.GlCubeData;
import com.lemon.faceu.openglfilter.gpuimage.config.FilterGroup;
import com.lemon.faceu.openglfilter.gpuimage.filter.NestedFilterGroup;
import com.lemon.faceu.openglfilter.gpuimage.output.GpuOutputFilter;
import com.lemon.faceu.openglfilter.gpuimage.util.TextureBinder;
import com.lemon.faceu.openglfilter.movie.FrameWriter;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.thread.TaskRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Renders the frames of a SurfaceTexture onto a surface in a separate EGL context.
 */

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
public final class TextureSurfaceRenderer extends EglRenderThread implements
        SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "TextureSurfaceRenderer";
    /**
     * Full-screen quad positions, two floats per vertex, in native byte order because GL reads
     * direct buffers.
     */
    final FloatBuffer mGLCubeBuffer;
    /**
     * Texture coordinates matching mGLCubeBuffer vertex for vertex.
     */
    final FloatBuffer mGLTextureBuffer;
    static final float[] CUBE_VERTICES;
    /**
     * 4x4 matrix refilled from surfaceTexture on every drawn frame and given to the filter to map
     * texture coordinates.
     */
    float[] transformMatrix;
    /**
     * Starts as a nested group holding one GpuOutputFilter; setFilter replaces it through
     * SetFilterRunnable on the render thread.
     */
    FilterGroup filter;
    /**
     * Guarded by this object's lock; several callbacks before one draw collapse into a single draw
     * of the newest image.
     */
    boolean frameAvailable = false;
    /**
     * Stays -1 until setupGl generates the texture.
     */
    int textureId = -1;
    int frameCount = 0;

    /**
     * Null until setupGl runs on the render thread; the listener's onSetupDone call marks the
     * point where it exists.
     */
    public SurfaceTexture surfaceTexture;

    /**
     * Queue for SetFilterRunnable tasks; drawFrame calls rerun() on it on the render thread just
     * before the chain renders.
     */
    public final TaskRunner rerunTask = new TaskRunner();
    public SetupListener listener;

    int mSurfaceWidth, mSurfaceHeight;
    public FrameWriter pipeHelper;

    public TextureSurfaceRenderer(Object surface, int width, int height) {
        // The frame interval is fixed at 32 ms, which caps the loop at about 31 frames a second.
        super(surface, 32);
        this.mSurfaceWidth = width;
        this.mSurfaceHeight = height;
        filter = new NestedFilterGroup();
        filter.addFilter2(new GpuOutputFilter());
        // Four bytes per float, so the 8 cube floats need 32 bytes; the buffer is rewound to
        // position 0 so GL reads from the start.
        mGLCubeBuffer = ByteBuffer.allocateDirect(CUBE_VERTICES.length * 4).order(
                ByteOrder.nativeOrder()).asFloatBuffer();
        mGLCubeBuffer.put(CUBE_VERTICES).position(0);
        mGLTextureBuffer = ByteBuffer.allocateDirect(TEXTURE_VERTICES.length * 4).order(
                ByteOrder.nativeOrder()).asFloatBuffer();
        mGLTextureBuffer.put(TEXTURE_VERTICES).position(0);
        transformMatrix = new float[16];
    }

    /** The chain to draw from the next frame on, set up on the render thread. */
    public final void setFilter(FilterGroup filter) {
        rerunTask.addRunnable(new SetFilterRunnable(this, filter));
    }

    public interface SetupListener {
        void onSetupDone();
    }

    @Override
    public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // The callback may arrive on another thread, so the flag is set under the same lock that
        // drawFrame reads it with.
        synchronized (this) {
            if (GlCubeData.DEBUG) {
                Logger.d(TAG, "onFrameAvailable, frame cnt: " + (++frameCount));
            }
            frameAvailable = true;
        }
    }

    @Override
    protected final boolean drawFrame() {
        if (pipeHelper != null) {
            if (GlCubeData.DEBUG) {
                Logger.d(TAG, "try enter reader");
            }
            pipeHelper.enterReader();
            if (GlCubeData.DEBUG) {
                Logger.d(TAG, "enter reader");
            }
        }

        synchronized (this) {
            if (!frameAvailable) {
                return false;
            }
            // updateTexImage has to run on the thread whose context owns the texture; it latches
            // the newest image, and the matrix read next belongs to that image.
            surfaceTexture.updateTexImage();
            frameAvailable = false;
            surfaceTexture.getTransformMatrix(transformMatrix);
        }

        if (GlCubeData.DEBUG) {
            Logger.d(TAG, "draw frame: " + frameCount);
        }

        // clear
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // draw
        rerunTask.rerun();
        // The matrix read under the lock is applied before the chain samples textureId.
        filter.setTextureTransform(transformMatrix);
        // Draws from the OES texture using the full-screen quad into the current EGL surface.
        filter.renderFilterChain(textureId, -1, mGLCubeBuffer, mGLTextureBuffer);

        if (pipeHelper != null) {
            if (GlCubeData.DEBUG) {
                Logger.d(TAG, "exit reader");
            }
            pipeHelper.signalWriterDone();
        }
        return true;
    }

    @Override
    protected final void setupGl() {
        // Set up self textures.
        int[] textures = new int[1];

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glGenTextures(1, textures, 0);
        checkGlError("Texture generate");
        textureId = textures[0];
        if (GlCubeData.DEBUG) {
            Logger.d(TAG, "textures[0]: " + textures[0]);
        }
        // SurfaceTexture frames are sampled through the external OES target.
        TextureBinder.bindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        checkGlError("Texture bind");
        // Created only after the texture exists on the current context, so frames sent to it land
        // in textureId.
        surfaceTexture = new SurfaceTexture(textures[0]);
        surfaceTexture.setOnFrameAvailableListener(this);

        // Runs on the render thread before the filter chain is initialized.
        if (listener != null) {
            listener.onSetupDone();
        }

        // Set up OpenGL ES.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        // Turning off the depth test matches the chosen config, which has no depth buffer.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        // Initialized here because the chain needs the current context; the output size comes from
        // the constructor.
        filter.init();
        filter.onOutputSizeChanged(mSurfaceWidth, mSurfaceHeight);
    }

    @Override
    protected final void releaseGl() {
        GLES20.glDeleteTextures(1, new int[]{
                textureId
        }, 0);
        filter.destroy();
        // The listener is cleared before release, so later frame callbacks no longer reach this
        // renderer.
        surfaceTexture.setOnFrameAvailableListener(null);
        surfaceTexture.release();
    }

    @Override
    public final void stop() {
        super.stop();

        if (pipeHelper != null) {
            pipeHelper.forceStop();
        }
    }

    private static void checkGlError(String op) {
        int error;
        // Drains every pending GL error and logs each one, since glGetError returns them one at a
        // time.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Logger.e(TAG, op + ": glError " + GLUtils.getEGLErrorString(error));
        }
    }

    static final float[] TEXTURE_VERTICES;

    static {
        // The four corners of clip space, in the order a triangle strip needs to cover it with two
        // triangles.
        CUBE_VERTICES = new float[]{
                // Triangle 1
                -1.0f, -1.0f, // Bottom left.
                1.0f, -1.0f, // Bottom right.
                -1.0f, 1.0f, // Top left.
                // Triangle 2
                1.0f, 1.0f, // Top right.
        };
        // Paired one-to-one with CUBE_VERTICES, so (-1,-1) maps to (0,0) and (1,1) maps to (1,1).
        TEXTURE_VERTICES = new float[]{
                0.0f, 0.0f,
                1.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 1.0f,
        };
    }
}
