/*
 * Moves camera preview frames, delivered as NV21 byte arrays, through a small pool of reusable
 * frames that a renderer draws. Each preview buffer arrives in onPreviewFrame, which takes a frame
 * from pictureQueue, refreshes a cached YuvFrameConfig with rotation, mirroring, crop and the
 * region to sample, fills the frame and puts it back. The render side pulls that frame through the
 * single FrameRetriever from getFrameSession and returns it on release. start must run first,
 * because it attaches the camera callbacks and seeds the queue; onPreDraw latches the camera
 * texture under frameLock, the same lock release holds while stopping preview.
 */
package com.lm.fucamera.display;

import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.event2.EventBus;
import com.lm.camerabase.event2.EventMessage;
import com.lm.camerabase.utils.GlUtils;
import com.lm.camerabase.utils.Logger;
import com.lm.camerabase.render.BitmapSource;
import com.lm.camerabase.render.DelegatingFrame;
import com.lm.camerabase.render.Frame;
import com.lm.camerabase.render.YuvFrame;
import com.lm.camerabase.utils.AspectRatioUtils;
import com.lm.camerabase.utils.CameraSettings;
import com.lm.fucamera.camera.CameraBase;
import com.lm.fucamera.config.RenderConfig;

import java.util.ArrayList;
import java.util.List;

public final class CameraV1NV21ImageProvider extends BaseImageProvider implements CameraBase.PreviewCallback {
    /**
     * Number of frames start seeds into the queue; it is also the starting capacity of the list
     * that holds them.
     */
    private static final int V1NV21_TEXTURE_COUNT = 3;
    /**
     * Keeps queue seeding in start and teardown in releaseGl from running at the same time.
     */
    private final Object mLock = new Object();
    /**
     * Geometry shared by every frame; onPreviewFrame rebuilds it only when one of its stored
     * inputs differs from the current value.
     */
    private YuvFrame.YuvFrameConfig displayConfig = new YuvFrame.YuvFrameConfig();
    private FrameRetriever frameRetriever = new FrameRetriever();

    /**
     * External texture used only when RenderConfig.keepGlContext() is false. -1 means none exists;
     * onPreDraw creates it on first use and releaseGl deletes it.
     */
    private int textureId = -1;

    @Override
    public final void init() {
    }

    @Override
    public final void start() {
        if (camera != null) {
            camera.setPreviewCallback(this);
            camera.setZoomListener(this);
        }
        // A second start while already in state 1 with preview running returns here, so the queue
        // is not cleared and rebuilt.
        if (1 == mState && camera.isPreviewing()) {
            Logger.w("CameraV1NV21ImageProvider", "camera has already start~~");
            return;
        }

        if (!rotationTracker.started) {
            rotationTracker.start();
        }
        // Makes the next delivered preview frame publish message 22 through the compareAndSet at
        // the end of onPreviewFrame.
        pending.set(true);
        if (listener != null) {
            listener.onCallback();
        }

        synchronized (mLock) {
            // Seeds only a queue that is not full: it empties the queue, fills it with three new
            // YuvFrame-backed frames and registers this provider as the listener.
            if (pictureQueue != null && !pictureQueue.isFull()) {
                List<DelegatingFrame> sList = new ArrayList<>(V1NV21_TEXTURE_COUNT);
                for (int i = 0; i < V1NV21_TEXTURE_COUNT; i++) {
                    YuvFrame displayData = new YuvFrame();
                    DelegatingFrame textureFilm = new DelegatingFrame(displayData);
                    sList.add(textureFilm);
                }
                pictureQueue.clearAll();
                pictureQueue.fillIdleQueue(sList);
                pictureQueue.listener = this;
            }
        }

        // State 4 is kept. Any other state becomes 1, the only state in which onPreviewFrame fills
        // frames.
        mState = 4 == mState ? 4 : 1;
    }

    @Override
    public final void resume() {
        if (!rotationTracker.started) {
            rotationTracker.start();
        }
        // States 2 and 3 return to 1. onPreviewFrame sets 2 when a picture mode is consumed, and
        // that state stops it from processing frames.
        if (2 == mState || 3 == mState) {
            mState = 1;
        }
    }

    @Override
    public final void release() {
        if (rotationTracker.started) {
            rotationTracker.stop();
        }
        // Stopping preview under frameLock keeps it from overlapping a texture latch in onPreDraw.
        synchronized (frameLock) {
            camera.stopPreview();
        }
        camera.release();
        mState = -1;
    }

    @Override
    public final void onPreDraw() {
        synchronized (frameLock) {
            // With a kept GL context, the camera latches its own texture. Otherwise this provider
            // supplies the external texture and latches the SurfaceTexture itself.
            if (RenderConfig.keepGlContext()) {
                if (camera.isPreviewState() && 1 == mState) {
                    try {
                        camera.updateTexImage();
                    } catch (Throwable e) {
                    }
                }
            } else {
                if (-1 == textureId) {
                    textureId = GlUtils.createExternalTexture();
                }
                // A null SurfaceTexture means nothing is latched for this draw.
                SurfaceTexture surfaceTexture = camera.getSurfaceTexture(textureId);
                if (surfaceTexture != null) {
                    if (camera.isPreviewState()) {
                        if (1 == mState) {
                            try {
                                surfaceTexture.updateTexImage();
                            } catch (Throwable e) {
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onPreviewFrame(byte[] data) {
        // Messages 13 here and 14 near the end bracket the handling of each frame.
        EventBus.instance.publisher.publish(EventMessage.obtain(13, 0));

        Point previewSize = this.camera.getPreviewSize();
        rotation = CameraSettings.displayOrientation;
        mirror = CameraSettings.mirrored;
        imageWidth = previewSize.x;
        imageHeight = previewSize.y;

        // Frames are counted per report window. The frame that crosses the 1000 ms mark publishes
        // frameCount and resets it to 0 without being counted, so with 30 frames spaced evenly
        // across one second, 29 are reported.
        if (System.currentTimeMillis() - lastFrameTime > 1000L) {
            EventBus.instance.publisher.publish(EventMessage.obtain(23, frameCount));
            lastFrameTime = System.currentTimeMillis();
            frameCount = 0;
        } else {
            frameCount++;
        }

        // In state 2 the frame is dropped entirely: no render request, no message 14 and no
        // first-frame event.
        if (2 == mState) {
            Logger.i("CameraV1NV21ImageProvider", "onPreviewFrame taking picture, freeze!!" + this);
            return;
        }

        if (mState == 1) {
            // With no frame available, this returns before the render request and the closing
            // messages.
            DelegatingFrame sf = pictureQueue.takeForPreview();
            if (sf == null) {
                Logger.w("CameraV1NV21ImageProvider", "onPreviewFrame mDataCirculationSystem no film.");
                return;
            }

            // Fields are copied into locals so the change check and the computation below use one
            // consistent set of values.
            YuvFrame.YuvFrameConfig config = this.displayConfig;
            int rotation = this.rotation;
            boolean mirror = this.mirror;
            int previewWidth = this.imageWidth;
            int previewHeight = this.imageHeight;
            int surfaceWidth = this.mSurfaceWidth;
            int surfaceHeight = this.mSurfaceHeight;
            RectF cropRect = this.cropRect;
            // recompute the display geometry only when an input changed
            if (rotation != config.mRotation || mirror != config.mirror
                    || previewWidth != config.viewX || previewHeight != config.viewY
                    || surfaceWidth != config.mSurfaceWidth || surfaceHeight != config.mSurfaceHeight
                    || cropRect != config.cropRect) {
                config.mRotation = rotation;
                config.mirror = mirror;
                config.viewX = previewWidth;
                config.viewY = previewHeight;
                config.mSurfaceWidth = surfaceWidth;
                config.mSurfaceHeight = surfaceHeight;
                config.cropRect = cropRect;
                config.dataSize.width = config.viewX;
                config.dataSize.height = config.viewY;
                // For a quarter-turn the crop axes are swapped, and so are the surface sides used
                // for the aspect ratio. At 270, crop (left .1, top .2, right .5, bottom .6)
                // becomes bounds (.4, .1, .8, .5); at 90 it becomes (.2, .1, .6, .5).
                if (rotation % 180 != 0) {
                    if (rotation % 270 == 0 && cropRect != null) {
                        config.bounds.set(1.0F - cropRect.bottom, cropRect.left, 1.0F - cropRect.top, cropRect.right);
                    } else if (cropRect != null) {
                        config.bounds.set(cropRect.top, cropRect.left, cropRect.bottom, cropRect.right);
                    }
                    int swap = surfaceHeight;
                    surfaceHeight = surfaceWidth;
                    surfaceWidth = swap;
                } else if (cropRect != null) {
                    config.bounds.set(cropRect);
                }
                // Texture coordinates are rotated by the rotation angle and, unless mirrored,
                // flipped in x. Both steps happen around the centre (0.5, 0.5), because of the
                // translations before and after.
                Matrix.setIdentityM(config.texMatrix, 0);
                Matrix.translateM(config.texMatrix, 0, 0.5F, 0.5F, 0.0F);
                Matrix.rotateM(config.texMatrix, 0, rotation, 0.0F, 0.0F, 1.0F);
                if (!mirror) {
                    Matrix.scaleM(config.texMatrix, 0, -1.0F, 1.0F, 1.0F);
                }
                Matrix.translateM(config.texMatrix, 0, -0.5F, -0.5F, 0.0F);
                // inSize comes from the preview size and the surface aspect ratio, and the region
                // is centred on it. For a 1280x720 preview with inSize 960x720, left is 160 and
                // top is 0.
                AspectRatioUtils.adjustToAspect(config.inSize, previewWidth, previewHeight, (float) surfaceWidth / surfaceHeight);
                config.region.left = (previewWidth - config.inSize.width) / 2;
                config.region.top = (previewHeight - config.inSize.height) / 2;
                if (cropRect != null) {
                    // Crop fractions are scaled by inSize and truncated by the int cast, then
                    // added to the centred origin.
                    config.region.left += (int) (config.bounds.left * config.inSize.width);
                    config.region.top += (int) (config.bounds.top * config.inSize.height);
                    config.region.right = config.region.left + (int) (config.bounds.width() * config.inSize.width);
                    config.region.bottom = config.region.top + (int) (config.bounds.height() * config.inSize.height);
                } else {
                    config.region.right = config.region.left + config.inSize.width;
                    config.region.bottom = config.region.top + config.inSize.height;
                }
                // keep the crop origin on even coordinates
                int dx = config.region.left % 2 != 0 ? -1 : 0;
                int dy = config.region.top % 2 == 0 ? 0 : -1;
                // An odd origin moves the whole rectangle back by one, so left 161 and right 1121
                // become 160 and 1120 and the width is kept.
                config.region.offset(dx, dy);
                int width = config.region.width();
                // Width and height are then snapped with YuvFrameConfig.alignTo8, and right or
                // bottom moves only when the size changes, so the left and top origin stays fixed.
                int alignedWidth = YuvFrame.YuvFrameConfig.alignTo8(width);
                if (width != alignedWidth) {
                    config.region.right = config.region.left + alignedWidth;
                }
                int height = config.region.height();
                int alignedHeight = YuvFrame.YuvFrameConfig.alignTo8(height);
                if (height != alignedHeight) {
                    config.region.bottom = config.region.top + alignedHeight;
                }
            }
            // The byte array is attached on every frame, even when the geometry is reused, and
            // sf.update receives the shared config.
            this.displayConfig.yuvData = data;
            sf.update(this.displayConfig);

            sf.status = getDirection();

            // hdMode is read and reset under toggleLock, so each request is handled by exactly one
            // frame. Modes 1 and 2 both move to state 2, which freezes later frames; mode 2 also
            // calls takePicture.
            synchronized (toggleLock) {
                switch (hdMode) {
                    case 1:
                        mState = 2;
                        sf.setFormat(17);
                        break;
                    case 2:
                        mState = 2;
                        sf.setFormat(19);
                        takePicture();
                        break;
                    default:
                        sf.setFormat(16);
                        break;
                }
                hdMode = 0;
            }
            // The filled frame goes back to the queue whatever format was chosen above.
            pictureQueue.putBackPreview(sf);
        }

        // A render is requested even when the state is not 1, for example state 4, in which case
        // no new frame was filled.
        if (renderer != null) {
            renderer.requestRender();
        }

        EventBus.instance.publisher.publish(EventMessage.obtain(14, 0));

        // report the first frame after start
        if (pending.compareAndSet(true, false)) {
            EventBus.instance.publisher.publish(EventMessage.obtain(22, 0));
        }
    }

    @Override
    public final void releaseGl() {
        super.releaseGl();
        // The same lock as in start, so clearing the queue cannot interleave with seeding it.
        synchronized (mLock) {
            if (pictureQueue != null) {
                pictureQueue.clearAll();
            }
            if (textureId != -1) {
                if (-1 != textureId) {
                    GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
                }
                textureId = -1;
            }
        }
    }

    @Override
    public final IImageProvider.FrameSession getFrameSession() {
        // Every call starts a new retrieval. The caller must release the previous session first,
        // or onFrameStart throws RetrieveException.
        frameRetriever.onFrameStart();
        return frameRetriever;
    }

    /**
     * Single reusable retriever returned by getFrameSession, which retrieves a frame before
     * returning it.
     */
    final class FrameRetriever implements IImageProvider.FrameSession<DelegatingFrame> {
        /**
         * Set by a successful onFrameStart and cleared by release.
         */
        private boolean retrieved = false;
        private DelegatingFrame currentFrame = null;
        private int frameIndex = -1;

        /**
         * Reused snapshot for frames that are not format 18.
         */
        private Frame.FrameSnapshot defaultFilter = new YuvFrame.YuvSnapshot();
        private Frame.FrameSnapshot activeFilter = null;
        private DetectResult mFaceDetectResult = new DetectResult();
        /**
         * Result of the last onFrameStart, reported by valid().
         */
        private boolean hasFrame = false;

        /**
         * Each retrieve must be paired with release; a second retrieve first throws. Marks the
         * retriever invalid when no filled film is available.
         */
        @Override
        public final void onFrameStart() {
            if (retrieved) {
                throw new IImageProvider.RetrieveException("last time had not retrieve.");
            }

            // When no frame is available, retrieved stays false, and frameIndex and the detect
            // result keep their values from the previous frame.
            currentFrame = pictureQueue.takeForRender();
            if (currentFrame == null) {
                hasFrame = false;
                return;
            }

            hasFrame = true;
            mFaceDetectResult = currentFrame.getFaceResult();
            frameIndex = currentFrame.getTexture();

            retrieved = true;
            // A format-18 frame gets a fresh BitmapSnapshot copied from its delegate. Every other
            // frame is copied into the shared defaultFilter.
            if (currentFrame.getFormat() == 18) {
                activeFilter = new BitmapSource.BitmapSnapshot();
                activeFilter.copyFrom(currentFrame.delegate);
            } else {
                activeFilter = defaultFilter;
                activeFilter.copyFrom(currentFrame);
            }
        }

        @Override
        public final void release() {
            retrieved = false;
            // A format-18 frame is released directly and never goes back to the queue. Any other
            // frame, null included, goes to putBackRender, and a true result triggers another
            // render.
            if (currentFrame != null && currentFrame.getFormat() == 18) {
                currentFrame.release();
                currentFrame = null;
            } else {
                if (pictureQueue.putBackRender(currentFrame)) {
                    if (renderer != null) {
                        renderer.requestRender();
                    }
                }
            }
        }

        @Override
        public final int getFrameIndex() {
            return frameIndex;
        }

        @Override
        public final Frame.FrameSnapshot getFrameInfo() {
            // Before any frame has been retrieved, callers get the default snapshot rather than
            // null.
            if (activeFilter == null) {
                activeFilter = defaultFilter;
            }
            return activeFilter;
        }

        @Override
        public final DetectResult getDetectResult() {
            return mFaceDetectResult;
        }

        @Override
        public final boolean valid() {
            return hasFrame;
        }
    }
}
