/*
 * Renders one captured camera frame through the render target's effects, caches the result, and
 * lets callers read it back as a bitmap through LazyFrame. For NV21 frames, process pauses the
 * preview renderer and may upload the frame with face landmarks applied. It then renders through
 * two framebuffers used in turn and an optional post renderer, and resumes the preview. readBitmap
 * reads the cached framebuffer, or a pixel-pack buffer, on the thread that owns the recorded EGL
 * context, and blocks the caller until the read is done.
 */
package com.lm.fucamera.pipeline;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.Matrix;
import android.os.Build;

import com.lm.camerabase.common.BitmapInfo;
import com.lm.camerabase.common.FrameBuffer;
import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.gl.GlCalls;
import com.lm.camerabase.gl.GlUtils30;
import com.lm.camerabase.render.Frame;
import com.lm.camerabase.utils.AspectRatioUtils;
import com.lm.camerabase.utils.JniYuvEntry;
import com.lm.camerabase.utils.Logger;
import com.lm.camerabase.utils.RemoteLog;
import com.lm.camerabase.utils.GlUtils;
import com.lm.fucamera.capture.CaptureAction;
import com.lm.fucamera.capture.CaptureOptions;
import com.lm.fucamera.display.FaceFrame;
import com.lm.fucamera.display.FrameRenderTarget;
import com.lm.fucamera.display.IImageProvider;
import com.lm.fucamera.display.LazyFrame;
import com.lm.fucamera.display.PixelReader;
import com.lm.fucamera.display.RenderConfig;
import com.lm.fucamera.display.Renderer;
import com.lm.fucamera.render.FrameRender;
import com.lm.fucamera.render.TransformFrameRender;
import com.lm.faceutil.BeautyHelper;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicReference;

public class CaptureProcessor extends BaseProcessor implements LazyFrame.FrameSource {

    /**
     * Size of the captured frame. getWidth and getHeight report it, and readBitmap uses it as the
     * default bitmap size.
     */
    protected int captureWidth;
    protected int captureHeight;
    /**
     * Taken from options.captureSound. When true and faces were detected, process uploads the
     * frame with landmarks applied.
     */
    protected boolean useFaceInfo;
    protected Renderer glEventQueue;
    CaptureAction renderConfig;
    /**
     * The EGL context that was current during the last process call, on API 17 and above.
     * readBitmap compares it with the caller's context to decide whether to run the read inline.
     */
    protected Object eglContext;

    /**
     * Holds the final capture image after renderCapture; readBitmap reads from it.
     */
    protected FrameBuffer cacheTexture = null;
    /**
     * Stays -1 until the first capture completes. After that, process returns it without rendering
     * again.
     */
    protected int cachedTextureId = -1;
    /**
     * Taken from options.saveToGallery; it enables the PixelReader that ensurePboReader creates.
     */
    private boolean enablePboReader;

    public CaptureProcessor(FrameRenderTarget context, CaptureAction config, CaptureOptions options, Renderer eventQueue) {
        super(context);
        renderConfig = config;
        useFaceInfo = options.captureSound;
        enablePboReader = options.saveToGallery;
        glEventQueue = eventQueue;
    }

    @Override
    public int process(IImageProvider.FrameSession frameSession) {
        // record thread EGL Context
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            eglContext = EGL14.eglGetCurrentContext();
        }

        // Once a capture exists, every later frame gets the same texture, so one instance captures
        // only once until destroy resets it.
        if (cachedTextureId != -1) return cachedTextureId;

        Frame.FrameSnapshot frame = frameSession.getFrameInfo();
        // Only NV21 frames are captured here; other formats go straight down the chain.
        if (frame.getFormat() != ImageFormat.NV21) {
            return super.process(frameSession);
        }
        captureWidth = frame.getWidth();
        captureHeight = frame.getHeight();

        FrameRender renderer = context.getFrameRender();
        // The preview renderer is paused for the capture and resumed after it, with scene labels
        // marking each phase.
        if (renderer != null) {
            renderer.pause();
            renderer.onSceneUpdated("CAPTURE");
        }

        DetectResult result = frameSession.getDetectResult();
        int width = captureWidth;
        int height = captureHeight;

        float[] mtx = null;
        int inputId = -1;
        // Landmarks are applied only when the option is on and at least one face was detected.
        boolean needLandmarks = useFaceInfo && result.faceCount > 0;
        if (needLandmarks) {
            inputId = uploadFrameTexture(frame, result);

            // flip texture coordinates vertically
            mtx = new float[16];
            Matrix.setIdentityM(mtx, 0);
            Matrix.translateM(mtx, 0, 0, 1, 0);
            Matrix.scaleM(mtx, 0, 1, -1, 1);
        }
        // When the upload fails or is skipped, the camera frame texture is used without the flip.
        if (inputId == -1) {
            inputId = frameSession.getFrameIndex();
            mtx = null;
        }

        // These params are null unless flag 8 is set and a listener exists.
        FaceFrame.FaceFrameParams framePool = buildFaceFrame(renderConfig, frame);
        cachedTextureId = renderCapture(renderConfig, framePool, inputId, mtx, result, width, height);

        if (renderer != null) {
            renderer.resume();
            renderer.onSceneUpdated("NORMAL");
        }
        return cachedTextureId;
    }

    @Override
    public void destroy() {
        // Releases the pixel reader and the cached framebuffer and resets the cached id, so the
        // next NV21 frame is captured again.
        super.destroy();
        if (pixelReader != null) {
            pixelReader.destroy();
            pixelReader = null;
        }
        if (cacheTexture != null) {
            cacheTexture.destroy();
        }
        cachedTextureId = -1;
    }

    /**
     * Resizes the render target to the capture size for the duration of the call and restores it
     * at the end. The two framebuffers alternate: each stage draws into fbos[fboIndex], and the
     * next stage reads that stage's texture. After the last stage, one buffer is destroyed and the
     * other becomes cacheTexture. Returns the texture of the final stage.
     */
    protected final int renderCapture(CaptureAction config, FaceFrame.FaceFrameParams recycle, int inputId, float[] mTransformMatrix, DetectResult detectResult, int width, int height) {
        AspectRatioUtils.Size surface = new AspectRatioUtils.Size(context.getStats());
        if (surface.width != width || surface.height != height) {
            context.onSizeChanged(width, height);
        }
        Logger.info("CaptureProcessor", "capture, surface: %dx%d", width, height);

        ensurePboReader(width, height);
        FrameRenderTarget.ResultListener listener = config.callback;
        // Two buffers are enough because each stage reads only the output of the stage before it.
        FrameBuffer[] fbos = new FrameBuffer[2];
        for (int i = 0; i < 2; i++) {
            fbos[i] = new FrameBuffer(width, height);
            fbos[i].init();
        }

        int textureInput = inputId;
        int fboIndex = 0;

        TransformFrameRender preRender = null;
        if (mTransformMatrix != null) {
            // transform outer input
            GLES20.glViewport(0, 0, width, height);
            preRender = new TransformFrameRender(mTransformMatrix);
            preRender.init();
            preRender.onOutputSizeChanged(width, height);
            preRender.draw(fbos[fboIndex].frameBufferId, inputId, vertexBuffer, texCoordBuffer);
            textureInput = fbos[fboIndex].textureId;
            fboIndex += 1;
        }

        // With a listener, the caller receives a LazyFrame backed by this processor. Without flag
        // 16 it is delivered now, before rendering; with flag 16 it is delivered after the bitmap
        // is read below.
        boolean visual = listener != null;
        boolean reuse = config.hasCaptureFlag(16);
        LazyFrame frame = null;
        if (visual) {
            frame = new LazyFrame(this);
            frame.listener = recycle;
            frame.index = detectResult.faceCount;
            if (!reuse) {
                listener.onResult(frame, detectResult);
            }
        }
        RenderConfig config1 = config.processor;
        boolean post = visual && config1 != null;
        FrameRender renderer = null;
        int[] outputs = null;
        if (post) {
            // The params carry the capture width in rotation and the height in scaleMode, along
            // with the surface size.
            RenderConfig.RenderParams params = new RenderConfig.RenderParams();
            params.isMirrored = false;
            params.rotation = width;
            params.scaleMode = height;
            params.surfaceWidth = mSurfaceWidth;
            params.surfaceHeight = mSurfaceHeight;
            outputs = config1.computeViewport(params);
            renderer = config1.getFrameRender();
        }
        if (outputs != null) {
            GLES20.glViewport(outputs[0], outputs[1], outputs[2], outputs[3]);
            Logger.info("CaptureProcessor", "genCaptureCache, resizeViewPort: " + Arrays.toString(outputs));
        } else {
            GLES20.glViewport(0, 0, width, height);
        }

        GLES20.glViewport(0, 0, width, height);
        // fboIndex is 0 only when no transform ran. In that case textureInput still equals
        // inputId, so either branch feeds the current input.
        context.processFrame(fbos[fboIndex].frameBufferId,
            fboIndex == 0 ? inputId : textureInput,
            detectResult);
        int resultId = fbos[fboIndex].textureId;
        fboIndex = (fboIndex + 1) % 2;

        if (renderer != null) {
            renderer.init();
            renderer.onOutputSizeChanged(width, height);
            renderer.draw(fbos[fboIndex].frameBufferId, resultId, vertexBuffer, texCoordBuffer);
            resultId = fbos[fboIndex].textureId;
            fboIndex = (fboIndex + 1) % 2;
        }
        // When the pixel reader is enabled, the final texture is also rendered into its pack
        // buffer so readBitmap can map it.
        if (pixelReader != null) {
            pixelReader.renderAndRead(resultId);
        }
        // glFinish makes all drawing complete before the target size is restored and the buffers
        // are read.
        GLES20.glFinish();

        // restore surface size
        if (surface.width != width
            || surface.height != height) {
            context.onSizeChanged(surface.width, surface.height);
        }

        // Example with a flip and a post renderer: the flip fills fbos[0], the effects fill
        // fbos[1], and the post renderer fills fbos[0]. fboIndex is then 1, so fbos[1] is
        // destroyed and fbos[0], which matches resultId, is cached.
        fbos[fboIndex].destroy();
        fboIndex = (fboIndex + 1) % 2;
        cacheTexture = fbos[fboIndex];
        Logger.info("CaptureProcessor", "fbo render finish, cache: " + cacheTexture);

        // Flag 16 delays delivery until after the read, so the listener receives a frame whose
        // bitmap is already set.
        if (reuse && visual) {
            frame.setBitmap(readBitmap());
            listener.onResult(frame, detectResult);
        }
        // The flipped input texture was made by uploadFrameTexture for this capture only, so it is
        // deleted along with the transform renderer.
        if (preRender != null) {
            preRender.destroy();
            GLES20.glDeleteTextures(1, new int[]{inputId}, 0);
        }
        if (renderer != null) {
            renderer.destroy();
        }
        return resultId;
    }

    /**
     * Returns params that wrap the frame's own pixel buffer, marked as not owned. This happens
     * only when flag 8 is set and a listener exists; otherwise it returns null.
     */
    protected FaceFrame.FaceFrameParams buildFaceFrame(CaptureAction config, Frame.FrameSnapshot frame) {
        FrameRenderTarget.ResultListener listener = config.callback;
        boolean useFaceInfo = config.hasCaptureFlag(8);
        FaceFrame.FaceFrameParams recycle = null;
        if (useFaceInfo
            && listener != null) {
            recycle = new FaceFrame.FaceFrameParams(frame.getWidth(), frame.getHeight(), 0);
            recycle.pixelsOwned = false;
            recycle.pixels = frame.getPixels();
            recycle.format = 1;
        }
        return recycle;
    }

    /**
     * Copies the frame's pixels, rewound to byte 0, into an ARGB_8888 bitmap and lets BeautyHelper
     * apply the landmarks. On success it returns a GL texture made from the bitmap. On failure it
     * recycles the bitmap and returns -1, so the caller falls back to the camera texture.
     */
    protected int uploadFrameTexture(Frame.FrameSnapshot frame, DetectResult detectResult) {
        ByteBuffer buf = frame.getPixels();
        if (buf == null) {
            return -1;
        }
        int inputId = -1;
        Bitmap frameBitmap = Bitmap.createBitmap(
            frame.getWidth(),
            frame.getHeight(),
            Bitmap.Config.ARGB_8888);
        frameBitmap.copyPixelsFromBuffer(buf.rewind());
        if (fillFaceLandmarks(new BitmapInfo(frameBitmap), detectResult, null, 0)) {
            inputId = GlUtils.loadTexture(frameBitmap, -1, true);
        } else {
            frameBitmap.recycle();
        }
        return inputId;
    }

    /**
     * Collects the landmarks of all faces, mapped through {@code mtx} when given,
     * and passes them with the bitmap to {@link BeautyHelper}; true when it returns 0.
     *
     * @param detectResult src detect result
     * @param mtx       mapping matrix
     */
    protected static boolean fillFaceLandmarks(BitmapInfo beautyInfo, DetectResult detectResult, float[] mtx, int rotation) {
        // Each face gets 106 landmarks of two floats each, so two faces give a 424-float array.
        int landmarkCount = 106;
        int size = detectResult.faceCount;
        float[] d = new float[size * landmarkCount * 2];
        int index = 0;
        int i = 0;
        while (i < size) {
            for (PointF point : detectResult.faces[i].landmarks) {
                if (mtx == null) {
                    d[index++] = point.x;
                    d[index++] = point.y;
                } else {
                    // map through the matrix, reordering the slots for the rotation
                    d[remapLandmarkIndex(index++, rotation)] = point.x * mtx[0] + point.y * mtx[4] + mtx[12];
                    d[remapLandmarkIndex(index++, rotation)] = point.x * mtx[1] + point.y * mtx[5] + mtx[13];
                }
            }
            i++;
        }
        // beautify receives the bitmap, the flat landmark array and the face count. A return of 0
        // counts as success.
        int count = BeautyHelper.beautify(beautyInfo, d, size);
        return count == 0;
    }

    /**
     * At 270 degrees, maps a float slot to the slot of its mirrored landmark and keeps the x or y
     * parity; other rotations return the index unchanged. Example: slot 1 (the y of landmark 0)
     * goes to landmark 32, which is slot 65.
     */
    private static int remapLandmarkIndex(int indexOfLandmark, int rotation) {
        // at 270 degrees the landmark order is mirrored
        if (rotation == 270) {
            int landmarkIdx = indexOfLandmark / 2;
            // Most ranges are reversed within themselves, so 33..42 becomes 42..33. Some pairs of
            // ranges swap with each other, such as 52..55 with 61..58 and 72..74 with 75..77.
            // Landmarks 43..46 stay where they are.
            if (landmarkIdx < 33) {
                landmarkIdx = 32 - landmarkIdx;
            } else if (landmarkIdx < 43) {
                landmarkIdx = 33 + 42 - landmarkIdx;
            } else if (landmarkIdx < 47) {
                // unchanged
            } else if (landmarkIdx < 52) {
                landmarkIdx = (47 + 51 - landmarkIdx);
            } else if (landmarkIdx < 56) {
                landmarkIdx = (58 + 55 - landmarkIdx);
            } else if (landmarkIdx < 58) {
                landmarkIdx = (62 + 57 - landmarkIdx);
            } else if (landmarkIdx < 62) {
                landmarkIdx = (52 + 61 - landmarkIdx);
            } else if (landmarkIdx < 64) {
                landmarkIdx = (56 + 63 - landmarkIdx);
            } else if (landmarkIdx < 72) {
                landmarkIdx = (64 + 71 - landmarkIdx);
            } else if (landmarkIdx < 75) {
                landmarkIdx = landmarkIdx + 3;
            } else if (landmarkIdx < 78) {
                landmarkIdx = landmarkIdx - 3;
            } else if (landmarkIdx == 78) {
                landmarkIdx = 79;
            } else if (landmarkIdx == 79) {
                landmarkIdx = 78;
            } else if (landmarkIdx == 80) {
                landmarkIdx = 81;
            } else if (landmarkIdx == 81) {
                landmarkIdx = 80;
            } else if (landmarkIdx == 82) {
                landmarkIdx = 83;
            } else if (landmarkIdx == 83) {
                landmarkIdx = 82;
            } else if (landmarkIdx < 91) {
                landmarkIdx = (84 + 90 - landmarkIdx);
            } else if (landmarkIdx < 96) {
                landmarkIdx = (91 + 95 - landmarkIdx);
            } else if (landmarkIdx < 101) {
                landmarkIdx = (96 + 100 - landmarkIdx);
            } else if (landmarkIdx < 104) {
                landmarkIdx = (101 + 103 - landmarkIdx);
            } else if (landmarkIdx == 104) {
                landmarkIdx = 105;
            } else if (landmarkIdx == 105) {
                landmarkIdx = 104;
            }

            indexOfLandmark = landmarkIdx * 2 + indexOfLandmark % 2;
        }
        return indexOfLandmark;
    }

    private void ensurePboReader(int dstWidth, int dstHeight) {
        // The reader is created once, on the first capture, and only when enabled. Its size is
        // fixed at that capture's dimensions, which readBitmap later checks.
        if (pixelReader == null && enablePboReader) {
            pixelReader = new PixelReader(dstWidth, dstHeight, new Rect(0, 0, dstWidth, dstHeight));
            pixelReader.init();
        }
    }

    /**
     * renderCapture fills this reader, readBitmap maps it, and destroy releases it.
     */
    PixelReader pixelReader;

    @Override
    public final int getWidth() {
        return captureWidth;
    }

    @Override
    public final int getHeight() {
        return captureHeight;
    }

    /**
     * GL reads must run on the thread that owns the capture's EGL context. The read runs inline
     * when the caller already holds that context; otherwise it is queued on the renderer and the
     * caller waits on the semaphore. Once inside the try, an exception still sets the bitmap and
     * releases the waiter.
     */
    @Override
    public final Bitmap readBitmap() {
        final AtomicReference<Bitmap> result = new AtomicReference<>();
        final Semaphore semaphore = new Semaphore(0);
        Logger.info("CaptureProcessor", "product bitmap begin to read~~");
        final Runnable payload = new Runnable() {
            @Override
            public void run() {
                // The size defaults to the capture size and follows the pixel reader when one
                // exists. A mismatch is logged remotely, but the reader's size is used.
                int w = captureWidth, h = captureHeight;
                if (pixelReader != null) {
                    w = pixelReader.mWidth;
                    h = pixelReader.mHeight;
                    if (w != captureWidth || h != captureHeight) {
                        RemoteLog.w(
                            new IllegalArgumentException("size not match, width = " + w
                                + ", height = " + h
                                + ", mPhotoWidth = " + captureWidth
                                + ", mPhotoHeight = " + captureHeight));
                    }
                }
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                long time = System.currentTimeMillis();
                try {
                    Logger.info("CaptureProcessor", "read FBO: " + cacheTexture);
                    // Without a cached framebuffer, the result is a blank bitmap of size w by h.
                    if (cacheTexture != null) {
                        if (pixelReader != null && pixelReader.mHasPixels) {
                            GLES20.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pixelReader.mPboIds.get(pixelReader.mPboIndex));
                            // The mapped length is the reader's rect area times 4 bytes, so a
                            // 1080x1920 rect gives 8294400 bytes.
                            int length = pixelReader.mRect.width() * pixelReader.mRect.height() * 4;
                            ByteBuffer byteBuffer = (ByteBuffer) GlUtils30.mapBufferRange(length);
                            if (byteBuffer != null) {
                                JniYuvEntry.copyPixelsFromPBOByteBuffer(bitmap, byteBuffer, length);
                            }
                            GLES30.glUnmapBuffer(GLES30.GL_PIXEL_PACK_BUFFER);
                            GLES20.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
                        } else {
                            // Fallback path: reads RGBA from the cached framebuffer into a heap
                            // buffer, whose backing array goes to invertRgba, then copies the
                            // buffer into the bitmap.
                            int bytes = w * h * 4;
                            ByteBuffer pixels = ByteBuffer.allocate(bytes);
                            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, cacheTexture.frameBufferId);
                            GlCalls.readPixels(w, h, pixels);
                            JniYuvEntry.invertRgba(pixels.array(), w, -h);
                            bitmap.copyPixelsFromBuffer(pixels);
                        }
                    }
                    Logger.info("CaptureProcessor", "product bitmap cost " + (System.currentTimeMillis() - time));
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                } finally {
                    result.set(bitmap);
                    semaphore.release();
                }
            }
        };

        // EGL14 exists only from API 17, so the version check comes before the context comparison.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
            && eglContext != null
            && eglContext.equals(EGL14.eglGetCurrentContext())) {
            /* already on the thread that owns the recorded EGL context */
            payload.run();
        } else {
            glEventQueue.queueEvent(payload);
        }
        try {
            Logger.info("CaptureProcessor", "readFbo wait to read finish~~");
            // Blocks until the payload releases the semaphore. If the wait is interrupted,
            // whatever is in result is returned, which may be null.
            semaphore.acquire();
            Logger.info("CaptureProcessor", "readFbo read finish~~");
        } catch (InterruptedException e) {
            Logger.warn("CaptureProcessor", "readFbo waiter interrupt~~");
        }
        return result.get();
    }
}
