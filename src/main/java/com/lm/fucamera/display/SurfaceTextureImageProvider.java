/*
 * Moves camera preview frames from a SurfaceTexture into a small pool of GL frames on a dedicated
 * handler thread, and hands them to the renderer through a reusable retrieval session. start()
 * creates that thread and an offscreen EGL context built from the context current on the caller,
 * fills the picture queue with three frames, and attaches the camera's texture once both exist.
 * Each onFrameAvailable posts work that latches the image, recomputes clip geometry when inputs
 * change, tags the frame with a format chosen from hdMode, and returns it to the preview side of
 * the queue. getFrameSession takes frames from the render side and packs face landmarks into the
 * mesh renderer's vertex buffer. release() tears everything down on the handler thread and blocks
 * until that finishes.
 */
package com.lm.fucamera.display;

import android.annotation.TargetApi;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.lm.camerabase.egl.Egl14Core;
import com.lm.camerabase.egl.EglCore;
import com.lm.camerabase.egl.OffscreenEglSurfaceHolder;
import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.detect.FaceTracker;
import com.lm.camerabase.event2.EventBus;
import com.lm.camerabase.event2.EventMessage;
import com.lm.camerabase.h.Drawable;
import com.lm.camerabase.render.BitmapSource;
import com.lm.camerabase.render.DelegatingFrame;
import com.lm.camerabase.render.FaceMeshRenderer;
import com.lm.camerabase.render.Frame;
import com.lm.camerabase.render.GlFrameRenderer;
import com.lm.camerabase.utils.AspectRatioUtils;
import com.lm.camerabase.utils.CameraSettings;
import com.lm.camerabase.utils.GlUtils;
import com.lm.camerabase.utils.Logger;
import com.lm.fucamera.camera.CameraBase;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public final class SurfaceTextureImageProvider extends BaseImageProvider implements SurfaceTexture.OnFrameAvailableListener {
    /**
     * Created and destroyed only on the handler thread; a non-null eglCore together with a handler
     * tells the texture listener that attachment can be posted right away.
     */
    EglCore eglCore = null;
    OffscreenEglSurfaceHolder eglSurface = null;
    /**
     * Volatile because start() sets it on the caller's thread, release() nulls it on the handler
     * thread, and camera callbacks read it from other threads.
     */
    volatile Handler surfaceTextureHandler = null;
    /**
     * Holds a texture reported before the handler thread and EGL existed; start() replays it once
     * the offscreen surface is current, and the posted task then clears it.
     */
    volatile SurfaceTexture pendingSurfaceTexture = null;
    /**
     * Texture currently attached to this provider's GL context; written under frameLock and
     * compared in onFrameAvailable so callbacks from a replaced texture are dropped.
     */
    SurfaceTexture surfaceTexture;
    /**
     * getFrameSession fills this renderer's projection matrix and vertex data only while it is
     * non-null; releaseGl destroys it.
     */
    private FaceMeshRenderer faceTracker = null;
    /**
     * When the handler and EGL both exist, attachment is posted so it runs on the thread whose
     * offscreen context is current; otherwise the texture is parked for start() to replay.
     */
    CameraBase.TextureListener surfaceTextureListener = new CameraBase.TextureListener() {
        @Override
        public final void onTextureReady(final SurfaceTexture surfaceTexture) {
            Logger.i("CameraV1SurfaceTextureImageProvider", "onSurfaceTextureChange, mSurfaceTextureHandler: " + surfaceTextureHandler + ", mEglCore: " + eglCore);
            if (surfaceTextureHandler != null && eglCore != null) {
                surfaceTextureHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Logger.i("CameraV1SurfaceTextureImageProvider", "onSurfaceTextureChange surfaceTexture " + SurfaceTextureImageProvider.this.surfaceTexture + " callback surface texture " + surfaceTexture);
                        // A repeat report of the already attached texture, or a null one, does not
                        // re-attach.
                        if (SurfaceTextureImageProvider.this.surfaceTexture != surfaceTexture && surfaceTexture != null) {
                            SurfaceTextureImageProvider.this.initSurfaceTexture();
                        }
                        pendingSurfaceTexture = null;
                    }
                });
                return;
            }

            pendingSurfaceTexture = surfaceTexture;
        }
    };
    /**
     * Reused for every frame; its fields also cache the last geometry, so the clip rectangle is
     * recomputed only when an input changes.
     */
    GlFrameRenderer.RenderRequest frameParams = new GlFrameRenderer.RenderRequest();
    private FrameRetriever frameRetriever = new FrameRetriever();

    /**
     * Registering in the constructor means a texture reported before start() is still captured in
     * pendingSurfaceTexture.
     */
    SurfaceTextureImageProvider() {
        camera.setTextureListener(surfaceTextureListener);
    }

    @Override
    public final void init() {
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public final void start() {
        // Returns early when the state is already 1 and the camera previews, so a second call does
        // not rebuild the frame pool.
        if ((1 == mState) && camera.isPreviewing()) {
            Logger.w("CameraV1SurfaceTextureImageProvider", "camera has already start~~");
            return;
        }

        if (!rotationTracker.started) {
            rotationTracker.start();
        }

        // Armed here so the first frame handled after start publishes event 22 exactly once.
        pending.set(true);
        if (null != listener) {
            listener.onCallback();
        }
        // Read on the calling thread because the posted runnable runs on the handler thread, which
        // has no context of its own to share.
        final EGLContext eglContext = EGL14.eglGetCurrentContext();
        if (surfaceTextureHandler == null) {
            HandlerThread surfaceTextureThread = new HandlerThread("surface-texture-handler");
            surfaceTextureThread.start();
            surfaceTextureHandler = new Handler(surfaceTextureThread.getLooper());
        }
        surfaceTextureHandler.post(new Runnable() {
            @Override
            public void run() {
                if (eglCore == null) {
                    // Built only on the first start; later calls reuse the same core and offscreen
                    // surface.
                    eglCore = new Egl14Core(eglContext);
                    eglSurface = new OffscreenEglSurfaceHolder(eglCore);
                    eglSurface.makeCurrent();
                    // Replayed after eglCore is set, so the listener now takes its posting branch
                    // instead of parking the texture again.
                    if (pendingSurfaceTexture != null) {
                        Logger.i("CameraV1SurfaceTextureImageProvider", "delay call onSurfaceTextureChange");
                        surfaceTextureListener.onTextureReady(pendingSurfaceTexture);
                    }
                }
                // The pool is rebuilt only when the queue exists and is not full; clearAll runs
                // first so the idle queue is refilled with just these three new frames.
                if (null != pictureQueue && !pictureQueue.isFull()) {
                    List<DelegatingFrame> films = new ArrayList<>(3);
                    for (int n = 0; n < 3; n++) {
                        GlFrameRenderer frame = new GlFrameRenderer() {
                            @Override
                            protected final Drawable createProcessor(Drawable request) {
                                return super.createProcessor(request);
                            }
                        };
                        films.add(new DelegatingFrame(frame));
                    }
                    pictureQueue.clearAll();
                    pictureQueue.fillIdleQueue(films);
                    pictureQueue.listener = SurfaceTextureImageProvider.this;
                }
                // The data callback is cleared because frames arrive through onFrameAvailable
                // instead.
                camera.setPreviewCallback((CameraBase.PreviewCallback) null);
                camera.setZoomListener(SurfaceTextureImageProvider.this);

            }
        });

        // State 4 is kept; any other state becomes 1.
        mState = (4 == mState) ? 4 : 1;
    }

    @Override
    public final void resume() {
        // Only states 2 and 3 return to 1; other states are left unchanged.
        if (!rotationTracker.started) {
            rotationTracker.start();
        }

        if ((2 == mState) || (3 == mState)) {
            mState = 1;
        }
    }

    @Override
    public final void stop() {
        if (rotationTracker.started) {
            rotationTracker.stop();
        }

        // Only the state and rotation tracking change; the handler thread, EGL and texture stay
        // alive so resume can continue.
        mState = 3;
    }

    @Override
    public final void release() {
        // Zero permits make the caller block below until the posted teardown calls release on it.
        final Semaphore semaphore = new Semaphore(0);
        if (rotationTracker.started) {
            rotationTracker.stop();
        }

        mState = -1;
        // Without a handler there is nothing to tear down and the call returns at once.
        if (surfaceTextureHandler != null) {
            surfaceTextureHandler.post(new Runnable() {
                @Override
                public void run() {
                    camera.stopPreview();
                    // Holding frameLock keeps initSurfaceTexture from attaching a texture while
                    // this one is released.
                    synchronized (frameLock) {
                        camera.releaseSurfaceTexture();
                        surfaceTexture = null;
                    }
                    if (null != pictureQueue) {
                        pictureQueue.clearAll();
                    }

                    // The surface is released before the core it was created from.
                    if (eglSurface != null) {
                        eglSurface.releaseEglSurface();
                        eglSurface = null;
                    }
                    if (eglCore != null) {
                        eglCore.release();
                        eglCore = null;
                    }
                    // Quitting the looper ends the thread; nulling the field lets a later start()
                    // create a fresh one.
                    if (surfaceTextureHandler != null) {
                        surfaceTextureHandler.getLooper().quit();
                        surfaceTextureHandler = null;
                    }

                    semaphore.release();
                }
            });

            try {
                Logger.i("CameraV1SurfaceTextureImageProvider", "wait to release finish~~");
                // If interrupted, the caller returns early while the teardown still runs later on
                // the handler thread.
                semaphore.acquire();
            } catch (InterruptedException e) {
                Logger.w("CameraV1SurfaceTextureImageProvider", "release waiter interrupt~~");
                return;
            }

            Logger.i("CameraV1SurfaceTextureImageProvider", "release finish~~");
        }
    }

    @Override
    public final void onFrameAvailable(final SurfaceTexture surfaceTexture) {
        // Frames are counted until more than 1000 ms have passed since the last report; then event
        // 23 carries the count and the counter restarts from zero.
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastFrameTime > 1000) {
            lastFrameTime = nowTime;
            EventBus.instance.publisher.publish(EventMessage.obtain(23, frameCount));
            Logger.i("CameraV1SurfaceTextureImageProvider", "on preview Frame fps:" + frameCount);
            frameCount = 0;
        } else {
            frameCount++;
        }


        // Callbacks arriving after release has nulled the handler are dropped.
        if (surfaceTextureHandler != null) {
            surfaceTextureHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Callbacks from a texture that is no longer attached, or arriving after
                    // release, are ignored.
                    if (SurfaceTextureImageProvider.this.surfaceTexture == null) {
                        Logger.e("CameraV1SurfaceTextureImageProvider", "mSurfaceTexture == null");
                        return;
                    }
                    if (surfaceTexture != SurfaceTextureImageProvider.this.surfaceTexture) {
                        Logger.e("CameraV1SurfaceTextureImageProvider", "surfaceTexture != mSurfaceTexture");
                        return;
                    }

                    if (pending.compareAndSet(true, false)) {
                        EventBus.instance.publisher.publish(EventMessage.obtain(22, 0));
                    }

                    // A failed latch is logged and processing goes on with whatever image the
                    // texture last held.
                    try {
                        SurfaceTextureImageProvider.this.surfaceTexture.updateTexImage();
                    } catch (Throwable throwable) {
                        Logger.e("CameraV1SurfaceTextureImageProvider", "mSurfaceTexture updateTexImage exception:" + throwable);
                    }

                    // In state 2 the image is still latched but no frame is handed on, so the
                    // preview stays frozen.
                    if (2 == mState) {
                        Logger.i("CameraV1SurfaceTextureImageProvider", "onPreviewFrame taking picture, freeze!!" + this);
                        return;
                    }

                    rotation = CameraSettings.displayOrientation;
                    mirror = CameraSettings.mirrored;
                    imageWidth = camera.getPreviewSize().x;
                    imageHeight = camera.getPreviewSize().y;
                    // When no idle frame is free this camera image is skipped; it has already been
                    // consumed by updateTexImage.
                    DelegatingFrame film = pictureQueue.takeForPreview();
                    if (null == film) {
                        Logger.w("CameraV1SurfaceTextureImageProvider", "onPreviewFrame mDataCirculationSystem no film.");
                        return;
                    }

                    // The matrix is written straight into the shared frameParams used by every
                    // frame.
                    SurfaceTextureImageProvider.this.surfaceTexture.getTransformMatrix(frameParams.transformMatrix);

                    GlFrameRenderer.RenderRequest params = frameParams;
                    int frameRotation = rotation;
                    boolean frameMirror = mirror;
                    int width = imageWidth;
                    int height = imageHeight;
                    int surfaceWidth = mSurfaceWidth;
                    int surfaceHeight = mSurfaceHeight;
                    RectF crop = cropRect;
                    // Preview width and height are cached in surfaceLeft and surfaceTop; the crop
                    // is compared by reference, so changing the same RectF in place does not
                    // trigger a recompute.
                    if (frameRotation != params.mRotation || width != params.surfaceLeft || height != params.surfaceTop
                            || surfaceWidth != params.mSurfaceWidth || surfaceHeight != params.mSurfaceHeight
                            || crop != params.cropRegion) {
                        params.mRotation = frameRotation;
                        params.flipVertical = frameMirror;
                        params.surfaceLeft = width;
                        params.surfaceTop = height;
                        params.mSurfaceWidth = surfaceWidth;
                        params.mSurfaceHeight = surfaceHeight;
                        params.cropRegion = crop;
                        // rotated frames swap width and height
                        if (frameRotation % 180 != 0) {
                            int tmp = height;
                            height = width;
                            width = tmp;
                        }
                        params.size.width = width;
                        params.size.height = height;
                        // The clip is centred: for a 1920x1080 preview at rotation 90, width and
                        // height become 1080 and 1920; if the fit size is 1080x1440, left is 0 and
                        // top is 240.
                        AspectRatioUtils.Size fitSize = AspectRatioUtils.computeFitSize(width, height, surfaceWidth, surfaceHeight);
                        params.clipRect.left = (width - fitSize.width) / 2;
                        params.clipRect.top = (height - fitSize.height) / 2;
                        // Crop values are fractions of the fit size, truncated by the int casts:
                        // with fit width 1080, crop left 0.1 and width 0.8 add 108 to left and
                        // give right = left + 864.
                        if (crop != null) {
                            params.clipRect.left += (int) (crop.left * fitSize.width);
                            params.clipRect.top += (int) (crop.top * fitSize.height);
                            params.clipRect.right = params.clipRect.left + (int) (crop.width() * fitSize.width);
                            params.clipRect.bottom = params.clipRect.top + (int) (crop.height() * fitSize.height);
                        } else {
                            params.clipRect.right = params.clipRect.left + fitSize.width;
                            params.clipRect.bottom = params.clipRect.top + fitSize.height;
                        }
                    }

                    // The film receives the shared frameParams, so its copy reflects the latest
                    // geometry.
                    film.update(frameParams);
                    film.status = getDirection();
                    // toggleLock guards hdMode against concurrent setters; resetting it to 0
                    // afterwards makes each request apply to one frame only. Modes 1 and 2 set
                    // state 2, freezing later frames; mode 2 also calls takePicture.
                    synchronized (toggleLock) {
                        switch (hdMode) {
                            case 1:
                                mState = 2;
                                film.setFormat(17);
                                break;
                            case 2:
                                mState = 2;
                                film.setFormat(19);
                                SurfaceTextureImageProvider.this.takePicture();
                                break;
                            case 0:
                            default:
                                film.setFormat(16);
                                break;
                        }

                        hdMode = 0;
                    }

                    // Returned to the preview side so the render side can take it through
                    // FrameRetriever.
                    pictureQueue.putBackPreview(film);

                    if (null != renderer) {
                        renderer.requestRender();
                    }

                    // Event 14 is published after every frame handed on.
                    EventBus.instance.publisher.publish(EventMessage.obtain(14, 0));
                }
            });

        }
    }

    @Override
    public final void releaseGl() {
        // The base class releases its GL objects first, then the face mesh renderer is destroyed
        // and dropped.
        super.releaseGl();
        if (null != faceTracker) {
            faceTracker.destroy();
            faceTracker = null;
        }
    }

    @Override
    public final IImageProvider.FrameSession getFrameSession() {
        // Throws if the previous frame was not passed to release(). Callers must pair every
        // onFrameStart with release, even when it finds no film.
        frameRetriever.onFrameStart();
        // When no preview frame was ready, film is null, the mesh is left untouched and the
        // session is still returned with valid() false.
        DelegatingFrame film = frameRetriever.currentFrame;
        if (null != film && null != faceTracker) {
            FaceMeshRenderer tracker = faceTracker;

            DetectResult result = film.getFaceResult();
            FaceTracker face[] = result.faces;
            int faceCount = result.faceCount;
            // With no faces the vertex buffer keeps the previous frame's contents.
            if (faceCount > 0) {
                // handle face data
                Matrix.setIdentityM(tracker.mProjectionMatrix, 0);
                // Maps pixel coordinates to clip space with top 0 and bottom result.height, so y
                // grows downward as in image rows.
                Matrix.orthoM(tracker.mProjectionMatrix, 0, 0f, result.width, result.height, 0f, -1.f, 1.f);
                // Only the first detected face feeds the mesh.
                FaceTracker f = face[0];
                PointF p[] = f.landmarks;

                if (p != null && p.length > 0) {
                    // handle facing points
                    for (int i = 0; i < p.length; i++) {
                        PointF t = p[i];
                        tracker.vertexData[i * 2] = t.x;
                        tracker.vertexData[i * 2 + 1] = t.y;
                    }
                }

                // extrapolate 8 points away from point 46
                int ids[] = {34, 6, 12, 16, 20, 26, 41, 43};
                // Indices 92 and 93 are the x and y of point 46. With centre (100,100) and a point
                // at (120,90), ratio 2 yields (140,80) in slots 106 to 113; the last id, 43, uses
                // ratio 3.
                float centerX = tracker.vertexData[92], centerY = tracker.vertexData[93];
                for (int i = 0; i < ids.length; i++) {
                    float frontX = tracker.vertexData[ids[i] * 2];
                    float frontY = tracker.vertexData[ids[i] * 2 + 1];
                    float ratio = 2f;
                    if (i == 7) {
                        ratio = 3f;
                    }
                    float vecX = (frontX - centerX) * ratio;
                    float vecY = (frontY - centerY) * ratio;

                    tracker.vertexData[(i + 106) * 2] = vecX + centerX;
                    tracker.vertexData[(i + 106) * 2 + 1] = vecY + centerY;
                }

                // eyebrow points
                for (int i = 0; i < 13; i++) {
                    tracker.vertexData[(i + 114) * 2] = f.leftEyebrowPoints[i].x;
                    tracker.vertexData[(i + 114) * 2 + 1] = f.leftEyebrowPoints[i].y;
                    tracker.vertexData[(i + 114) * 2 + 13 * 2] = f.rightEyebrowPoints[i].x;
                    tracker.vertexData[(i + 114) * 2 + 13 * 2 + 1] = f.rightEyebrowPoints[i].y;
                }

                // eye points
                for (int i = 0; i < 22; i++) {
                    tracker.vertexData[(i + 140) * 2] = f.leftEyePoints[i].x;
                    tracker.vertexData[(i + 140) * 2 + 1] = f.leftEyePoints[i].y;
                    tracker.vertexData[(i + 140) * 2 + 22 * 2] = f.rightEyePoints[i].x;
                    tracker.vertexData[(i + 140) * 2 + 22 * 2 + 1] = f.rightEyePoints[i].y;
                }

                // extra points
                for (int i = 0; i < 64; i++) {
                    tracker.vertexData[(i + 184) * 2] = f.extraPoints[i].x;
                    tracker.vertexData[(i + 184) * 2 + 1] = f.extraPoints[i].y;
                }

                if (tracker.vertexBuffer == null || tracker.vertexBuffer.capacity() != tracker.vertexData.length * 4) {
                    // A direct buffer in native byte order is what GLES vertex pointers read from.
                    tracker.vertexBuffer = ByteBuffer.allocateDirect(tracker.vertexData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
                }
                ((Buffer) tracker.vertexBuffer).clear();
                tracker.vertexBuffer.put(tracker.vertexData);
                ((Buffer) tracker.vertexBuffer).position(0);
            }
        }
        return frameRetriever;
    }

    /**
     * Runs on the handler thread with the offscreen context current. If the camera's texture is
     * already attached it returns; otherwise it makes a new external texture id, attaches,
     * installs this listener and latches an initial image.
     */
    private void initSurfaceTexture() {
        synchronized (frameLock) {
            SurfaceTexture texture = camera.awaitSurfaceTexture();
            if (texture != null && texture == surfaceTexture) {
                Logger.i("CameraV1SurfaceTextureImageProvider", "surface texture has inited" + texture);
                return;
            }
            surfaceTexture = texture;
            frameParams.textureId = GlUtils.createExternalTexture();
            Logger.i("CameraV1SurfaceTextureImageProvider", "initSurfaceTexture surface texture " + surfaceTexture);
            if (surfaceTexture != null) {
                try {
                    surfaceTexture.attachToGLContext(frameParams.textureId);
                } catch (Exception e) {
                    // On a failed attach the new id is deleted, the state cleared and preview
                    // restarted, leaving no texture attached.
                    GLES20.glDeleteTextures(1, new int[]{frameParams.textureId}, 0);
                    surfaceTexture = null;
                    frameParams.textureId = 0;
                    Logger.e("CameraV1SurfaceTextureImageProvider", e.toString(), new Throwable());
                    if (camera != null) {
                        camera.startPreview();
                    }
                    return;
                }
                if (surfaceTexture != null) {
                    surfaceTexture.setOnFrameAvailableListener(this);
                    // Identity until the next frame writes the real transform; errors from this
                    // first latch are ignored.
                    Matrix.setIdentityM(frameParams.transformMatrix, 0);
                    try {
                        surfaceTexture.updateTexImage();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    @Override
    public final void onPreDraw() {

    }

    /**
     * One shared session for the render side; retrievePending enforces strict alternation of
     * onFrameStart and release.
     */
    final class FrameRetriever implements IImageProvider.FrameSession<DelegatingFrame> {
        private boolean retrievePending = false;
        private DelegatingFrame currentFrame = null;
        private int frameIndex = -1;
        /**
         * Reused for ordinary frames; format 18 frames get a fresh BitmapSnapshot each time
         * instead.
         */
        private Frame.FrameSnapshot defaultOutput = new GlFrameRenderer.FrameSnapshot();
        private Frame.FrameSnapshot output = null;
        private DetectResult mFaceDetectResult = new DetectResult();
        private boolean hasFrame = false;

        FrameRetriever() {
        }

        @Override
        public final void onFrameStart() {
            // Throws when the previous frame was never released, rather than taking a second
            // frame.
            if (retrievePending) {
                throw new IImageProvider.RetrieveException("last time had not retrieve.");
            }
            // With no frame ready, hasFrame goes false and frameIndex and the detect result keep
            // their previous values.
            DelegatingFrame film = pictureQueue.takeForRender();
            currentFrame = film;
            if (null == film) {
                hasFrame = false;
                return;
            }

            hasFrame = true;
            mFaceDetectResult = film.getFaceResult();
            frameIndex = film.getTexture();
            retrievePending = true;
            // Type 18 films carry their own buffer frame. They are released in release() instead of
            // being returned to the pool.
            if (film.getFormat() == 18) {
                output = new BitmapSource.BitmapSnapshot();
                output.copyFrom(film.delegate);
            } else {
                output = defaultOutput;
                output.copyFrom(film);
            }
        }

        @Override
        public final void release() {
            retrievePending = false;
            // Frames of any other format, and the null case, go back through putBackRender; a
            // render is requested only when it returns true.
            if ((null == currentFrame) || (currentFrame.getFormat() != 18)) {
                if (pictureQueue.putBackRender(currentFrame)) {
                    if (null != renderer) renderer.requestRender();
                }
            } else {
                currentFrame.release();
                currentFrame = null;
            }
        }

        @Override
        public final int getFrameIndex() {
            return frameIndex;
        }

        @Override
        public final Frame.FrameSnapshot getFrameInfo() {
            // Before any frame has been taken, the shared default snapshot is returned.
            if (null == output) {
                output = defaultOutput;
            }
            return output;
        }

        @Override
        public final DetectResult getDetectResult() {
            return mFaceDetectResult;
        }

        @Override
        public final boolean valid() {
            // Reflects only the most recent onFrameStart call.
            return hasFrame;
        }

    }
}
