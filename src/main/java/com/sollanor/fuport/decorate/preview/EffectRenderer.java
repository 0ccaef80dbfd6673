/*
 * Renders queued camera or still frames through a face effect engine into a GLSurfaceView that
 * draws only on request. pushFrame copies YUV bytes into pooled buffers and keeps up to four
 * pending frames. Command 2 on the GL thread takes the oldest one, converts it to RGBA and hands
 * it to the face detector; when detection finishes, onFinish requests a render. onDrawFrame
 * uploads the frame, crops it to the view, draws it into one of two offscreen framebuffers and
 * passes that texture to the effect engine. Public setters route through dispatchCommand, so
 * setSurfaceView must be called before any of them.
 */
package com.sollanor.fuport.decorate.preview;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.util.Pair;

import com.sollanor.fuport.AppBridge;
import com.sollanor.fuport.common.bitmap.ScreenInfo;
import com.sollanor.fuport.common.effectstg.EffectItem;
import com.lemon.faceu.openglfilter.core.GlCubeData;
import com.lemon.faceu.openglfilter.gpuimage.config.GPUImageFilter;
import com.lemon.faceu.openglfilter.gpuimage.util.TextureBinder;
import com.lemon.faceu.openglfilter.gpuimage.util.TextureCoords;
import com.lemon.faceu.openglfilter.gpuimage.base.FilterLifecycle;
import com.lemon.faceu.plugin.camera.CameraPlugin;
import com.lemon.faceu.plugin.camera.base.CameraRenderer;
import com.lemon.faceu.plugin.camera.middleware.EffectStatusListener;
import com.lemon.faceu.plugin.camera.middleware.MiddlewareJni;
import com.lemon.media.widget.YUVNativeUtils;
import com.lemon.pieffect.EffectEngineWrapper;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.camerabase.common.Rotation;
import com.lm.camerabase.detect.DetectEngine;
import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.detect.FaceOptions;
import com.lm.camerabase.frame.YuvFrame;
import com.lm.camerabase.utils.FaceOptionsParser;
import com.lm.camerabase.utils.NativeYuvConverter;
import com.lm.components.utils.DirUtils;
import com.lm.faceutil.FuCvDetector;


import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import io.reactivex.Observable;
import io.reactivex.subjects.AsyncSubject;

public final class EffectRenderer implements GLSurfaceView.Renderer, BitmapSource, CameraRenderer, DetectEngine.FinishCallback {
    /**
     * Filled once in the constructor with unrotated, flipped coordinates.
     */
    FloatBuffer normalTexCoordBuffer;
    /**
     * Supplies the byte buffers that hold raw frame data; pushFrame takes buffers from it and
     * command 2 returns them.
     */
    ByteBufferPool bufferPool;
    FloatBuffer vertexBuffer;
    public FilterLifecycle effectFilter;
    EffectItem currentEffect;
    public EffectStatusListener effectCallback;
    DetectResult cachedFaceResult;
    long effectHandle;
    /**
     * Volatile because reloadEngine and destroyEngine may write it off the GL thread while
     * loadEngine's loop reads it.
     */
    private volatile boolean engineLoaded;
    int viewWidth;
    int viewHeight;
    EffectEngineWrapper effectEngine;
    /**
     * Set in onDrawFrame to the view-fitted size of the oriented frame; -1 means it has not been
     * computed yet.
     */
    int fitWidth = -1;
    int fitHeight = -1;
    /**
     * Grows on every draw; taken modulo the array length, it alternates between the two
     * framebuffer pairs.
     */
    private int pairIndex;
    /**
     * Each pair holds a framebuffer id first and the id of its attached texture second; null means
     * none are allocated.
     */
    private Pair<Integer, Integer>[] textureFramebufferPairs;
    DetectEngine faceDetector;

    GPUImageFilter renderFilter;

    /**
     * Rebuilt in onDrawFrame with crop applied whenever the frame size or rotation changes.
     */
    FloatBuffer rotatedTexCoordBuffer;

    Rotation rotation;

    /**
     * GL id of the uploaded camera texture, or -1 when no texture exists;
     * TextureBinder.loadTexture is given it so an existing texture can be reused.
     */
    int inputTexture;

    /**
     * Guarded by this object's monitor, as pushFrame, clearPendingFrames and command 2 all lock on
     * it.
     */
    List<Frame> pendingFrames;

    /**
     * Rotation the crop was last computed for; null forces the next draw to recompute.
     */
    Rotation lastRotation;

    /**
     * Guards faceDetector and detectFlags between the detector callback and the caller threads.
     */
    final Object stateLock;

    /**
     * One RGBA buffer shared by every converted frame; it grows only when a frame needs more than
     * width * 4 * height bytes.
     */
    ByteBuffer rgbaBuffer;

    boolean hasDrawn;

    /**
     * Frame waiting to be drawn; command 2 does nothing while it is set, so the shared rgbaBuffer
     * is not overwritten before onDrawFrame uploads it.
     */
    Frame currentFrame;
    int frameWidth;
    int frameHeight;
    int detectFlags;
    NativeYuvConverter cleanupTask;
    GLSurfaceView glSurfaceView;
    /**
     * GL-thread tasks, such as capture readbacks, run at the end of a draw that had a frame.
     */
    Queue<Runnable> pendingRunnables;
    DetectResult mFaceDetectResult;
    YuvFrame yuvFrame;
    boolean surfaceCreated;
    /**
     * Builds the direct float buffers for vertices and texture coordinates once, so drawing needs
     * no per-frame allocation.
     */
    private EffectRenderer(Rotation initialRotation) {
        viewWidth = 0;
        viewHeight = 0;
        fitWidth = -1;
        fitHeight = -1;
        stateLock = new Object();
        hasDrawn = false;
        engineLoaded = false;
        inputTexture = -1;
        renderFilter = new GPUImageFilter();
        bufferPool = new ByteBufferPool();
        vertexBuffer = ByteBuffer.allocateDirect(GlCubeData.CUBE.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer)vertexBuffer.put(GlCubeData.CUBE)).position(0);
        float[] normalTextureCoords = TextureCoords.getRotation(Rotation.NORMAL, true);
        rotation = initialRotation;
        normalTexCoordBuffer = ByteBuffer.allocateDirect(normalTextureCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer)normalTexCoordBuffer.put(normalTextureCoords)).position(0);
        float[] rotatedTextureCoords = TextureCoords.getRotation(rotation, false);
        rotatedTexCoordBuffer = ByteBuffer.allocateDirect(rotatedTextureCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer)rotatedTexCoordBuffer.put(rotatedTextureCoords)).position(0);
        pendingFrames = new ArrayList<>();
        mFaceDetectResult = new DetectResult();
        cachedFaceResult = new DetectResult();
        CameraPlugin.init();
        pendingRunnables = new LinkedList<>();
        yuvFrame = new YuvFrame();
    }

    /**
     * The engine wrapper and the native handle are kept for the effect and status calls made on
     * the GL thread.
     */
    public EffectRenderer(EffectEngineWrapper wrapper, long handle) {
        this(Rotation.NORMAL);
        effectEngine = wrapper;
        effectHandle = handle;
    }

    @Override
    public final Observable<Bitmap> capture() {
        // Defer runs the check on subscription, so the surface state is read when a caller
        // subscribes, not when capture() is called.
        return Observable.defer(new Callable() {
            @Override
            public final Object call() throws Exception {
                // AsyncSubject emits only the last value and only after onComplete, so subscribers
                // get exactly the one bitmap from the readback.
                final AsyncSubject<Bitmap> subject = AsyncSubject.create();
                // The readback is queued only when a surface exists; it completes after the next
                // draw that has a frame, since onDrawFrame returns early without one.
                if (glSurfaceView != null && surfaceCreated) {
                    if (viewWidth <= 0 || viewHeight <= 0) {
                        subject.onError(new IllegalStateException("width or height is zero!!"));
                    } else {
                        // Read back the default framebuffer on the GL thread after the next draw.
                        pendingRunnables.add(new Runnable() {
                            @Override
                            public final void run() {
                                // Binding 0 to GL_FRAMEBUFFER reads the on-screen
                                // framebuffer rather than one of the offscreen pairs.
                                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                                int[] pixels = new int[(viewHeight * viewWidth)];
                                IntBuffer allocate = IntBuffer.allocate(viewHeight * viewWidth);
                                // GL_RGBA with GL_UNSIGNED_BYTE gives one int per
                                // pixel, so the buffer holds width * height entries.
                                GLES20.glReadPixels(0, 0, viewWidth, viewHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, allocate);
                                int[] array = allocate.array();
                                // GL rows start at the bottom, so flip them vertically.
                                for (int i = 0; i < viewHeight; i++) {
                                    for (int j = 0; j < viewWidth; j++) {
                                        // Row i of the GL image becomes row viewHeight - 1 - i;
                                        // with a height of 4, row 0 lands on row 3 and row 3 on
                                        // row 0.
                                        pixels[(((viewHeight - i) - 1) * viewWidth) + j] = array[(i * viewWidth) + j];
                                    }
                                }
                                Bitmap createBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                                createBitmap.copyPixelsFromBuffer(IntBuffer.wrap(pixels));
                                subject.onNext(createBitmap);
                                subject.onComplete();
                            }
                        });
                    }
                } else {
                    subject.onError(new IllegalStateException("no good surface!!"));
                }
                return subject;
            }
        });
    }

    @Override
    public final void onDrawFrame(GL10 gl) {
        // Nothing is uploaded or drawn until command 2 has supplied a frame.
        if (currentFrame == null) {
            return;
        }
        hasDrawn = true;
        inputTexture = TextureBinder.loadTexture(((Buffer)currentFrame.mBuffer).position(0), currentFrame.mWidth, currentFrame.mHeight, inputTexture);
        // Crop and fit values are recomputed only when the frame size, the rotation or the view
        // size changes, not on every draw.
        if (frameWidth != currentFrame.mWidth || frameHeight != currentFrame.mHeight || lastRotation != rotation) {
            frameWidth = currentFrame.mWidth;
            frameHeight = currentFrame.mHeight;
            lastRotation = rotation;
            float targetWidth;
            float targetHeight;
            int scaledWidth;
            int scaledHeight;
            float horizontalCropRatio;
            float verticalCropRatio;
            targetWidth = this.viewWidth;
            targetHeight = this.viewHeight;
            // For 90 and 270 degree rotations the frame lies sideways, so it is compared against
            // the view with width and height swapped.
            if (rotation == Rotation.ROTATION_270 || rotation == Rotation.ROTATION_90) {
                targetWidth = this.viewHeight;
                targetHeight = this.viewWidth;
            }
            // Taking the larger ratio fills the view and crops the overflow. Example: a 640x480
            // frame at 90 degrees in a 1080x1920 view gives targets 1920x1080 and scale max(3,
            // 2.25) = 3, so the frame scales to 1920x1440.
            float scale = Math.max(targetWidth / frameWidth, targetHeight / frameHeight);
            scaledWidth = Math.round(frameWidth * scale);
            scaledHeight = Math.round(frameHeight * scale);
            // Half the share of the scaled size that overflows the target; in the example, the
            // horizontal ratio is 0 and the vertical is (1 - 1080/1440) / 2 = 0.125.
            horizontalCropRatio = (1.0f - 1.0f / (scaledWidth / targetWidth)) / 2.0f;
            verticalCropRatio = (1.0f - 1.0f / (scaledHeight / targetHeight)) / 2.0f;
            float[] cubeVertices = GlCubeData.CUBE;
            ((Buffer)vertexBuffer).clear();
            ((Buffer)vertexBuffer.put(cubeVertices)).position(0);
            float[] arr2 = TextureCoords.getRotation(rotation, false);
            // Each x coordinate gets the horizontal crop and each y coordinate the vertical crop,
            // so only the centred part of the frame is sampled.
            float[] coordsRotated = new float[]{flipCoordinate(arr2[0], horizontalCropRatio), flipCoordinate(arr2[1], verticalCropRatio),flipCoordinate(arr2[2], horizontalCropRatio),flipCoordinate(arr2[3], verticalCropRatio),flipCoordinate(arr2[4], horizontalCropRatio),flipCoordinate(arr2[5], verticalCropRatio),flipCoordinate(arr2[6], horizontalCropRatio),flipCoordinate(arr2[7], verticalCropRatio),};
            ((Buffer)rotatedTexCoordBuffer).clear();
            ((Buffer)rotatedTexCoordBuffer.put(coordsRotated)).position(0);
            float orientedHeight = frameHeight;
            float orientedWidth = frameWidth;
            if (rotation == Rotation.ROTATION_270 || rotation == Rotation.ROTATION_90) {
                orientedHeight = frameWidth;
                orientedWidth = frameHeight;
            }
            // Compares the view's aspect with the oriented frame's to pick which side fills the
            // view. In the example, 1920/1080 = 1.78 exceeds 640/480 = 1.33, so fitWidth = 1920
            // and fitHeight = 480 * 1920 / 640 = 1440.
            float viewRatio = viewHeight * 1.0f / viewWidth;
            float scaledOrientedHeight = orientedHeight * 1.0f;
            if (viewRatio > scaledOrientedHeight / orientedWidth) {
                fitWidth = viewHeight;
                fitHeight = (int) (orientedWidth * 1.0f * fitWidth / orientedHeight);
            } else {
                fitHeight = viewWidth;
                fitWidth = (int) (scaledOrientedHeight * fitHeight / orientedWidth);
            }
        }
        // Cleared before dispatching command 2, because that command only fetches a new frame
        // while currentFrame is null.
        currentFrame = null;
        dispatchCommand(2, null);
        DetectResult detectResult = mFaceDetectResult;
        int texture = inputTexture;
        if (texture != -1) {
            // Allocated lazily here, because command 3 deletes the pairs whenever the surface is
            // created or resized.
            if (textureFramebufferPairs == null) {
                releaseTextures();
                int[] textureIdArray = new int[2];
                int[] framebufferIdArray = new int[2];
                GLES20.glGenFramebuffers(2, framebufferIdArray, 0);
                GLES20.glGenTextures(2, textureIdArray, 0);
                // Both framebuffers get textures of the current view size.
                TextureBinder.bindFramebuffer(framebufferIdArray[0], textureIdArray[0], viewWidth, viewHeight);
                TextureBinder.bindFramebuffer(framebufferIdArray[1], textureIdArray[1], viewWidth, viewHeight);
                textureFramebufferPairs = new Pair[2];
                textureFramebufferPairs[0] = new Pair<>(Integer.valueOf(framebufferIdArray[0]), Integer.valueOf(textureIdArray[0]));
                textureFramebufferPairs[1] = new Pair<>(Integer.valueOf(framebufferIdArray[1]), Integer.valueOf(textureIdArray[1]));
                pairIndex = 0;
            }
            // Alternating targets means the texture drawn on this frame is not the one handed to
            // the engine on the previous frame.
            Pair<Integer, Integer> pair = textureFramebufferPairs[pairIndex++ % textureFramebufferPairs.length];
            FloatBuffer texCoordBuffer;
            texCoordBuffer = rotatedTexCoordBuffer;
            if (effectFilter != null) {
                // Initialized on first use on the GL thread, where a GL context is current.
                if (!effectFilter.isInitialized()) {
                    effectFilter.init();
                    effectFilter.onOutputSizeChanged(viewWidth, viewHeight);
                }
                // Clears color and depth.
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                ((Buffer)vertexBuffer).position(0);

                effectFilter.setCvResult(detectResult, viewWidth, viewHeight);
                // The engine receives the detection handles filled by onFinish, so effects follow
                // the latest detected faces.
                effectEngine.setCVResult(
                        detectResult.cvResultHandle,
                        detectResult.cvFaceFittingResultHandle,
                        detectResult.rowStride,
                        detectResult.pixelStride,
                        ScreenInfo.getRotation(1), 1.0f);

                effectEngine.setCVBitmap(mFaceDetectResult.rgbBuffer, mFaceDetectResult.rowStride, mFaceDetectResult.pixelStride);

                if (!renderFilter.isInitialized()) {
                    renderFilter.init();
                    GLES20.glUseProgram(renderFilter.getProgramId());
                    renderFilter.onOutputSizeChanged(viewWidth, viewHeight);
                }
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, pair.first.intValue());
                // Draws the camera texture with cropped, rotated coordinates into the chosen
                // offscreen framebuffer.
                renderFilter.draw(texture, vertexBuffer, texCoordBuffer);
                EffectEngineWrapper effectEngineWrapper = effectEngine;
                int intValue = pair.second.intValue();
                double currentTimeMillis = System.currentTimeMillis();
                Double.isNaN(currentTimeMillis);
                // The engine reads the texture attached to that framebuffer and is given the
                // wall-clock time in seconds for animation.
                effectEngineWrapper.drawFrame(intValue, currentTimeMillis / 1000.0d, 0, viewWidth, viewHeight);
            }
        }
        // Runs after drawing, so a capture reads the frame just rendered.
        while (!pendingRunnables.isEmpty()) {
            Runnable runnable = pendingRunnables.poll();
            if (runnable != null) {
                runnable.run();
            }
        }
    }
    /**
     * Every command runs on the GL thread through queueEvent, so GL state, the effect engine and
     * currentFrame are only touched there; glSurfaceView must already be set.
     */
    public final void dispatchCommand(final int command, final Object payload) {
        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public final void run() {
                switch (command) {
                    case 1:
                        EffectItem effectItem = (EffectItem) payload;
                        // Only type 1 effects are remembered, for deformation degree, command 7
                        // and command 12.
                        if (effectItem.type == 1) {
                            currentEffect = effectItem;
                        }
                        long handle = effectHandle;
                        int type = effectItem.type;
                        int effectId = effectItem.effectID;
                        int version = effectItem.version;
                        StringBuilder pathBuilder = new StringBuilder();
                        pathBuilder.append(effectItem.path);
                        MiddlewareJni.applyEffectWithCallback(handle, pathBuilder.toString(), "params", type, effectId, version);
                        if (effectCallback != null) {
                            effectCallback.onEffectStatusesChanged(MiddlewareJni.getEffectStatus(effectHandle));
                        }
                        // Also marks the engine input as coming from the album for each applied
                        // effect.
                        registerAlbumCallback();
                        effectEngine.setIsVideoPicFromAlbum(true);
                        return;
                    case 2:
                        //get current frame
                        if (currentFrame == null) {
                            Frame frame = null;
                            // Removing the oldest frame under the same lock pushFrame uses keeps
                            // the queue consistent across threads.
                            synchronized (EffectRenderer.this) {
                                if (pendingFrames.size() > 0) {
                                    frame = pendingFrames.remove(0);
                                }
                            }
                            if (frame != null) {
                                if (rgbaBuffer == null || rgbaBuffer.capacity() < frame.mWidth * 4 * frame.mHeight) {
                                    rgbaBuffer = ByteBuffer.allocate((frame.mWidth * 4) * frame.mHeight).order(ByteOrder.nativeOrder());
                                }
                                ((Buffer)rgbaBuffer).clear();
                                ((Buffer)frame.mBuffer).position(0);
                                if (frame.fullRange) {
                                    // The full-range flag from pushFrame selects the matching
                                    // YUV-to-RGBA conversion.
                                    YUVNativeUtils.YUVJ420PtoRGBA(frame.mBuffer.array(), frame.mWidth, frame.mHeight, rgbaBuffer.array(), frame.mWidth);
                                } else {
                                    YUVNativeUtils.YUV420PtoRGBA(frame.mBuffer.array(), frame.mWidth, frame.mHeight, rgbaBuffer.array(), frame.mWidth);
                                }
                                ((Buffer)rgbaBuffer).position(0);
                                ByteBuffer converted = rgbaBuffer;
                                // The YUV buffer goes back to the pool and the frame now points at
                                // the shared RGBA buffer.
                                bufferPool.release(frame.mBuffer);
                                frame.mBuffer = converted;
                                currentFrame = frame;
                                // When detection starts, onFinish requests the render later; when
                                // it does not, the frame is rendered at once.
                                if (!detectFace(frame)) {
                                    glSurfaceView.requestRender();
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    case 3:
                        // Deletes GL objects tied to the old surface, so onDrawFrame recreates the
                        // texture and framebuffers.
                        if (inputTexture != -1) {
                            GLES20.glDeleteTextures(1, new int[]{inputTexture}, 0);
                            inputTexture = -1;
                        }
                        releaseTextures();
                        if (renderFilter != null) {
                            renderFilter.releaseNoGLESRes();
                            renderFilter.destroy();
                        }
                        // Pending frames are dropped too, so drawing restarts from new input.
                        clearPendingFrames();
                        currentFrame = null;
                        hasDrawn = false;
                        return;
                    case 4:
                        // A null rotation leaves the current one in place.
                        Rotation rotation = (Rotation) payload;
                        if (rotation != null) {
                            EffectRenderer.this.rotation = rotation;
                            EffectRenderer.this.effectEngine.setDeviceOrientation(ScreenInfo.getRotation(1));
                            if (effectFilter != null) {
                                effectFilter.onPhoneDirection(1);
                                return;
                            }
                            return;
                        }
                        return;
                    case 5:
                        // After the detector is detached, frames no longer wait for onFinish, so
                        // either the next frame is fetched or the held one is drawn.
                        if (currentFrame == null) {
                            dispatchCommand(2, null);
                        } else {
                            glSurfaceView.requestRender();
                        }
                        if (cleanupTask != null) {
                            cleanupTask.release();
                            cleanupTask = null;
                            return;
                        }
                        return;
                    case 6:
                        float degree = (Float) payload;
                        if(currentEffect!=null)
                          effectEngine.setFaceDeformationDegree(currentEffect.path, degree);
                        return;
                    case 7:
                        // Only the code -413 is handled: it unapplies the effect, reports the new
                        // statuses and forgets the remembered effect.
                        if (((Long) payload).longValue() == -413L) {
                            EffectStatusListener effectStatusListener;
                            MiddlewareJni.unapplyEffect(effectHandle, 1);
                            effectStatusListener = effectCallback;
                            if (effectStatusListener != null) {
                                effectStatusListener.onEffectStatusesChanged(MiddlewareJni.getEffectStatus(effectHandle));
                            }
                            currentEffect = null;
                            return;
                        }
                        return;
                    case 8:
                        ((EffectStatusListener) payload).onEffectStatusesChanged(MiddlewareJni.getEffectStatus(effectHandle));
                        return;
                    case 9:
                        // The pair carries a String key first and a Float percentage second, as
                        // built by setPercentage.
                        Pair pair = (Pair) payload;
                        effectEngine.setPercentage((String) pair.first, (Float) pair.second);
                        return;
                    case 10:
                        if (effectFilter != null) {
                            effectFilter.releaseNoGLESRes();
                            effectFilter.destroy();
                        }
                        effectEngine.setIsVideoPicFromAlbum(false);
                        effectEngine.destroyExternalEngine((Long) payload);
                        AppBridge.onEngineDestroyed();
                        // Wakes any thread waiting on the same Long object after the engine is
                        // destroyed.
                        synchronized (payload) {
                            payload.notifyAll();
                            return;
                        }
                    case 11:
                        loadEngine();
                        return;
                    case 12:
                        // The remembered type 1 effect goes to the engine given as payload too.
                        if (currentEffect != null) {
                            MiddlewareJni.applyEffectWithCallback((Long) payload, currentEffect.path, "params",
                                    currentEffect.type, currentEffect.effectID, currentEffect.version);
                        }
                        return;
                    default:
                        return;
                }
            }
        });
    }

    @Override
    public final void onFinish() {
        // Reset first so a missing detector leaves the flags at zero.
        detectFlags = 0;
        synchronized (stateLock) {
            if (faceDetector != null) {
                // Filling the result under stateLock keeps it from racing with detach or new
                // detection parameters.
                detectFlags = faceDetector.fillResult(mFaceDetectResult, viewWidth, viewHeight);
            }
        }
        // Rendering waits for this callback while a detector is attached, so each frame is drawn
        // with its own detection result.
        glSurfaceView.requestRender();
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        // Forces onDrawFrame to recompute crop and fit for the new view size.
        lastRotation = null;
        if (effectFilter != null) {
            effectFilter.onOutputSizeChanged(width, height);
        }
        // GL resources are released and later rebuilt at the new size.
        dispatchCommand(3, null);
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        surfaceCreated = true;
        dispatchCommand(3, null);
        // Runs on the GL thread here, because onSurfaceCreated is called there.
        loadEngine();
    }

    public final synchronized void clearPendingFrames() {
        pendingFrames.clear();
    }

    @Override
    public final void setDetectFlags(String params) {
        synchronized (stateLock) {
            if (faceDetector != null) {
                // Flags are cleared before the new options are parsed and given to the detector.
                detectFlags = 0;
                FaceOptions options = FaceOptionsParser.parse(params);
                faceDetector.setParams(options);
            }
        }
    }

    @Override
    public final void setMaxFaceCount(int maxFaceCount) {
        synchronized (stateLock) {
            if (faceDetector != null) {
                faceDetector.setMaxFaceCount(maxFaceCount);
            }
        }
    }

    @Override
    public final void attachDetector() {
        synchronized (stateLock) {
            if (faceDetector != null) {
                return;
            }
            // The detector is a shared instance and is registered once; repeated calls do nothing
            // while one is attached.
            faceDetector = FuCvDetector.InstanceHolder.instance;
            registerAlbumCallback();
        }
    }

    final void releaseTextures() {
        if (textureFramebufferPairs != null) {
            for (Pair<Integer, Integer> pair : textureFramebufferPairs) {
                // Deletes both members of each pair; setting the array to null lets onDrawFrame
                // allocate new ones.
                GLES20.glDeleteTextures(1, new int[]{pair.second.intValue()}, 0);
                GLES20.glDeleteFramebuffers(1, new int[]{pair.first.intValue()}, 0);
            }
            textureFramebufferPairs = null;
        }
    }

    /**
     * Moves a texture coordinate of 0 or 1 inward by the crop ratio.
     */
    private static float flipCoordinate(float coordinate, float cropRatio) {
        // Coordinates of 0 move in by the ratio and all others become 1 minus it; with a ratio of
        // 0.125, 0 gives 0.125 and 1 gives 0.875.
        if (coordinate == 0.0f) {
            return cropRatio;
        }
        return 1.0f - cropRatio;
    }

    @Override
    public final void setEffect(EffectItem effectItem) {
        dispatchCommand(1, effectItem);
    }

    @Override
    public final void sendEffectCommand(long code) {
        dispatchCommand(7, Long.valueOf(code));
    }

    @Override
    public final void setPercentage(String key, float percentage) {
        dispatchCommand(9, new Pair(key, Float.valueOf(percentage)));
    }

    @Override
    public final void setDeformationDegree(final float degree) {
        dispatchCommand(6, Float.valueOf(degree));
    }

    @Override
    public final void setSurfaceView(GLSurfaceView surfaceView) {
        glSurfaceView = surfaceView;
        // An OpenGL ES 2.0 context is requested because the drawing uses GLES20.
        surfaceView.setEGLContextClientVersion(2);
        surfaceView.setRenderer(this);
        // Frames are drawn only on requestRender.
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public final void destroyEngine(Long handle) {
        engineLoaded = true;
        dispatchCommand(10, handle);
    }

    /**
     * A queued frame: it holds pooled YUV bytes until command 2 swaps them for the shared RGBA
     * buffer.
     */
    static final class Frame {
        public boolean fullRange;
        public ByteBuffer mBuffer;
        public int mHeight;
        public int mWidth;

        private Frame() {
        }
    }

    final boolean detectFace(Frame frame) {
        synchronized (stateLock) {
            DetectEngine faceDetector = this.faceDetector;
            if (faceDetector != null) {
                // The frame's buffer is passed to the detector with the current rotation, then
                // rewound so later reads start at the beginning.
                yuvFrame.setData(frame.mBuffer, frame.mWidth, frame.mHeight);
                ((Buffer)frame.mBuffer).position(0);
                return this.faceDetector.detectFrame(yuvFrame, rotation);
            }
            return false;
        }
    }

    @Override
    public final void pushFrame(byte[] data, int length, int mWidth, int mHeight, boolean limit) {
        Frame reused;
        Frame frame = null;
        try {
            ByteBuffer buffer;
            // When the queue is full, drop a queued frame and reuse its buffer.
            synchronized (this) {
                // With four or more frames queued, the one at index 2 is dropped. Example: A, B,
                // C, D queued; C is removed, its buffer is reused, and the new frame E gives A, B,
                // D, E.
                if (pendingFrames.size() < 4 || (reused = pendingFrames.remove(2)) == null) {
                    buffer = null;
                } else {
                    buffer = reused.mBuffer;
                }
            }
            // A reused buffer that is too small goes back to the pool and a large enough one is
            // obtained.
            if (buffer == null || buffer.capacity() < length) {
                if (buffer != null) {
                    bufferPool.release(buffer);
                }
                buffer = bufferPool.obtain(length);
            }
            ((Buffer)buffer.order(ByteOrder.nativeOrder())).position(0);
            ((Buffer)buffer.put(data, 0, length)).position(0);
            frame = new Frame();
            frame.mBuffer = buffer;
            frame.mWidth = mWidth;
            frame.mHeight = mHeight;
            frame.fullRange = limit;
            boolean first = false;
            synchronized (this) {
                pendingFrames.add(frame);
                // Only the frame that fills an empty queue starts command 2; later frames are
                // pulled by the command 2 that onDrawFrame dispatches after each draw.
                if (pendingFrames.size() == 1) {
                    first = true;
                }
            }
            if (first) {
                dispatchCommand(2, null);
            }
        } catch (OutOfMemoryError e) {
            ByteBufferPool pool = bufferPool;
            synchronized (pool) {
                pool.buffers.clear();
            }
            System.gc();
        }
    }

    @Override
    public final void setParam(String key, String value) {
        // Only this key is handled; 90, 180 and 270 map to their rotations and any other number
        // gives NORMAL.
        if (DirUtils.nullToEmpty(key).equals("key_image_rotation_degree") && !TextUtils.isEmpty(value)) {
            int intValue = Integer.valueOf(value).intValue();
            Rotation rotation = Rotation.NORMAL;
            if (intValue == 90) {
                rotation = Rotation.ROTATION_90;
            } else if (intValue == 180) {
                rotation = Rotation.ROTATION_180;
            } else if (intValue == 270) {
                rotation = Rotation.ROTATION_270;
            }
            dispatchCommand(4, rotation);
        }
    }

    /**
     * Applies the current effect to another engine as well, such as the one that composes the
     * saved video.
     */
    public final void bindEffect(long handle) {
        dispatchCommand(12, handle);
    }

    @Override
    public final void reloadEngine() {
        // Clearing the flag lets loadEngine on the GL thread run its loading loop again.
        engineLoaded = false;
        dispatchCommand(11, new Object());
    }

    @Override
    public final void detachDetector() {
        synchronized (stateLock) {
            faceDetector = null;
            // Done under stateLock so onFinish and detectFace stop seeing the detector before
            // frame flow resumes.
            dispatchCommand(5, null);
        }
    }

    final void loadEngine() {
        Logger.i("SGPUImageRender", "load engine enter");
        AppBridge.LoadState loadState = new AppBridge.LoadState();
        // Returns at once when the engine is already loaded.
        while (!engineLoaded) {
            // When no retry is wanted, loading is done once and counted as done; otherwise it is
            // tried again every 10 ms until it succeeds.
            if (!AppBridge.shouldRetryLoad()) {
                AppBridge.loadEngine(effectEngine, loadState);
                engineLoaded = true;
                break;
            }
            if (!AppBridge.tryLoadEngine(effectEngine, loadState)) {
                try {
                    Thread.sleep(10);
                } catch (Exception ignored) {
                }
            } else {
                engineLoaded = true;
                break;
            }
        }
        Logger.i("SGPUImageRender", "load engine leave");
    }

    /**
     * Registers this renderer for detection results under the "album" key.
     */
    final void registerAlbumCallback() {
        // Does nothing until attachDetector has set a detector.
        if (faceDetector != null) {
            faceDetector.addCallback("album", this);
        }
    }
}
