package com.lm.fucamera.display;

import android.graphics.RectF;

import com.lm.camerabase.config.AppContext;
import com.lm.camerabase.common.BitmapInfo;
import com.lm.camerabase.common.DataCirculator;
import com.lm.camerabase.common.handler.CommonHandler;
import com.lm.camerabase.detect.DetectEngine;
import com.lm.camerabase.detect.FaceOptions;
import com.lm.camerabase.detect.OrientationTracker;
import com.lm.camerabase.event.EventDispatcher;
import com.lm.camerabase.event2.EventBus;
import com.lm.camerabase.event2.EventMessage;
import com.lm.camerabase.render.BitmapSource;
import com.lm.camerabase.render.DelegatingFrame;
import com.lm.camerabase.render.FaceAwareFrame;
import com.lm.camerabase.utils.AspectRatioUtils;
import com.lm.camerabase.utils.FaceOptionsParser;
import com.lm.camerabase.utils.Logger;
import com.lm.camerabase.utils.TJpegUtils;
import com.lm.faceutil.FuCvDetector;
import com.lm.fucamera.camera.CameraBase;
import com.lm.fucamera.camera.CameraController;
import com.lm.fucamera.camera.CameraV1;
import com.lm.fucamera.camera.CameraV2Controller;
import com.lm.fucamera.feature.DefaultFeature;
import com.lm.fucamera.tracker.ManagerHolder;
import com.lm.fucamera.monitor.TakePictureMonitor;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Drives still capture and face-orientation tracking on top of a shared camera controller, leaving
 * start and release to subclasses. takePicture pauses the provider, waits the camera's autofocus
 * timeout on CommonHandler, then requests a picture. The returned JPEG goes to handlePicture,
 * which decodes it, maps the crop rectangle through the camera rotation into a pixel region, and
 * queues the frame on pictureQueue for detection. onDetect turns detected face counts into a
 * guessed face direction on the shared OrientationTracker, which getDirection reads. Camera errors
 * arrive through onZoomChanged and trigger up to retryLeft restarts until releaseGl marks the
 * provider released.
 */
public abstract class BaseImageProvider implements DataCirculator.DataListener, CameraController.ZoomListener, GpuImageProvider {
    protected final Object frameLock = new Object();
    protected FrameRenderTarget renderer;
    protected ProviderCallback listener;
    protected int mSurfaceWidth, mSurfaceHeight;
    protected int imageWidth, imageHeight;
    /**
     * Starts at -1; pause sets 2 and stop sets 3, and 1 is the only state pause leaves and
     * isGpuSupported accepts.
     */
    protected int mState = -1;
    protected AtomicBoolean pending = new AtomicBoolean(true);

    protected final Object configLock = new Object();
    /**
     * 判断是否打开方向识别
     */
    protected boolean directionEnabled = true;
    /**
     * Both flags are set from the parsed config, and either one being true makes getDirection use
     * the tracker's own direction instead of the face guess.
     */
    protected boolean glassesOn = false;
    protected boolean cheekPuffed = false;

    protected CameraBase camera;
    protected OrientationTracker rotationTracker;
    protected DetectEngine detector;
    protected DataCirculator<DelegatingFrame> pictureQueue;

    protected long lastFrameTime = 0;
    protected int frameCount = 0;

    /**
     * A unit-space crop; setCropRect never stores null, but the field is null until first set,
     * which handlePicture treats as no crop.
     */
    protected volatile RectF cropRect = null;
    protected final Object toggleLock = new Object();
    protected volatile int hdMode = 0;
    protected int spareCount = 0;
    protected boolean mirror = true;
    /** The open camera's preview rotation, read with each preview frame. */
    protected int rotation;

    /**
     * The number of restarts onZoomChanged may still attempt; releaseGl zeroes it.
     */
    protected int retryLeft = 3;
    protected boolean released = false;
    private final Object errorLock = new Object();

    protected DefaultFlags flags = new DefaultFlags();

    /**
     * The static CameraController.sPreviewLog flag chooses between the two singleton controllers,
     * and registering as zoom listener routes camera error codes to onZoomChanged.
     */
    public BaseImageProvider() {
        // create our preview class
        if (CameraController.sPreviewLog) {
            camera = CameraV2Controller.SingletonHolder.INSTANCE;
        } else {
            camera = CameraV1.Holder.INSTANCE.getInstance();
        }
        camera.setZoomListener(this);
        rotationTracker = ManagerHolder.getManager(AppContext.mContext);
        detector = FuCvDetector.InstanceHolder.instance;
        pictureQueue = new DataCirculator<>();
        Logger.info("CameraV1BaseImageProvider", "ImageProvider construct!! " + this);
    }

    @Override
    public final void onZoomChanged(int errorCode) {
        synchronized (errorLock) {
            Logger.error("CameraV1BaseImageProvider", this + " onError, error: " + errorCode + ", retry: " + retryLeft + ", released?: " + released);
            // Only error codes -2 and -3 restart, and not after releaseGl; the post-decrement lets
            // three attempts run from the initial 3 (3, 2, 1 pass, 0 fails).
            if (!released && (-3 == errorCode || -2 == errorCode)) {
                if (retryLeft-- > 0) {
                    release();
                    start();
                    if (camera != null) {
                        camera.takePicture();
                    }
                }
            }
        }
    }

    /**
     * 获得相机实例
     */
    @Override
    public final CameraController getCameraInstance() {
        return camera;
    }

    @Override
    public final void setCallback(ProviderCallback listener) {
        this.listener = listener;
    }

    /**
     * 处理捕获图片数据
     *
     * @param data       图片数据
     * @param controller Camera实例
     */
    protected final void handlePicture(byte[] data, CameraController controller) {
        long now = System.currentTimeMillis();
        // Decodes at half size when the halfSize setting is on.
        BitmapInfo bitmap = TJpegUtils.decodeJpeg(data, AppContext.settings.halfSize.get() ? 2 : 1);
        bitmap.extras.putInt("orientation", controller.getCameraId());
        bitmap.extras.putBoolean("mirror", camera.isFront());
        TakePictureMonitor.eventTime3 = System.currentTimeMillis();
        Logger.info("CameraV1BaseImageProvider", "takePicture decode cost: " + (System.currentTimeMillis() - now));
        boolean front = controller.isFront();
        int rotation = controller.getCameraId();

        // A fresh config is made on each call, so the change test compares against its initial
        // values.
        BitmapSource.BitmapFrameConfig mutable = new BitmapSource.BitmapFrameConfig();
        int width = bitmap.width;
        int height = bitmap.height;
        int outWidth = mSurfaceWidth;
        int outHeight = mSurfaceHeight;
        // Reads the volatile field once so one capture sees a single crop.
        RectF cropRect = this.cropRect;
        if (rotation != mutable.mRotation ||
                front != mutable.mirror ||
                width != mutable.viewX ||
                height != mutable.viewY ||
                outWidth != mutable.mSurfaceWidth ||
                outHeight != mutable.mSurfaceHeight ||
                cropRect != mutable.cropRect) {
            mutable.mRotation = rotation;
            mutable.mirror = front;
            mutable.viewX = width;
            mutable.viewY = height;
            mutable.mSurfaceWidth = outWidth;
            mutable.mSurfaceHeight = outHeight;
            mutable.cropRect = cropRect;
            mutable.spareSize.width = mutable.viewX;
            mutable.spareSize.height = mutable.viewY;
            // At 0 or 180 the output dimensions swap and no crop bounds are set; at 270 and 90 the
            // crop is rotated into bitmap space, so at 90 the crop 0.1,0.2,0.5,0.6 becomes bounds
            // 0.2,0.5,0.6,0.9.
            if (rotation % 180 == 0) {
                outHeight = width;
                outWidth = height;
            } else if (rotation % 270 == 0 && cropRect != null) {
                mutable.bounds.set(1 - cropRect.bottom, cropRect.left, 1 - cropRect.top, cropRect.right);
            } else if (cropRect != null) {
                mutable.bounds.set(cropRect.top, 1 - cropRect.right, cropRect.bottom, 1 - cropRect.left);
            }
            // adjustToAspect gets the ratio outHeight / outWidth and the decoded size and fills
            // inSize; region then centres inSize in the bitmap, so 4000x3000 with inSize 3000x3000
            // gives left 500 and top 0.
            AspectRatioUtils.adjustToAspect(mutable.inSize, width, height, (float) outHeight / outWidth);
            mutable.region.left = (width - mutable.inSize.width) / 2;
            mutable.region.top = (height - mutable.inSize.height) / 2;
            if (cropRect != null) {
                // Crop bounds are fractions of inSize added to the centred origin, and widths and
                // heights are truncated to whole pixels.
                mutable.region.left += mutable.bounds.left * mutable.inSize.width;
                mutable.region.top += mutable.bounds.top * mutable.inSize.height;
                mutable.region.right = mutable.region.left + (int) (mutable.bounds.width() * mutable.inSize.width);
                mutable.region.bottom = mutable.region.top + (int) (mutable.bounds.height() * mutable.inSize.height);
            } else {
                mutable.region.right = mutable.region.left + mutable.inSize.width;
                mutable.region.bottom = mutable.region.top + mutable.inSize.height;
            }
        }

        mutable.bitmapInfo = bitmap;
        mutable.outputSize = detector.getOutputSize();

        BitmapSource source = new BitmapSource();
        source.update(mutable);
        source.setFormat(18);
        DelegatingFrame frame = new DelegatingFrame(source);
        pictureQueue.putBackPreview(frame);
        // 没有在运行的 worker 时重新创建
        if (pictureQueue.scheduler == null || !pictureQueue.scheduler.running) {
            pictureQueue.scheduler = pictureQueue.new DetectScheduler();
        }
    }

    @Override
    public final void setRenderTarget(FrameRenderTarget renderer) {
        this.renderer = renderer;
    }

    @Override
    public final void setSurfaceSize(int width, int height) {
        if (mSurfaceWidth != width || mSurfaceHeight != height) {
            mSurfaceWidth = width;
            mSurfaceHeight = height;
        }
    }

    @Override
    public final void setMaxFaceCount(int maxFaceCount) {
        detector.setMaxFaceCount(maxFaceCount);
    }

    @Override
    public final void applyConfig(String config) {
        // Both flags are cleared first, so a null detector leaves them false and the detector
        // untouched.
        synchronized (configLock) {
            glassesOn = false;
            cheekPuffed = false;
            if (detector != null) {
                FaceOptions options = FaceOptionsParser.parse(config);
                glassesOn = options.glassesOn;
                cheekPuffed = options.cheekPuffed;
                detector.setParams(options);
            }
        }
    }

    @Override
    public final void pause() {
        // Pausing only moves state 1 to 2; other states are left as they are.
        if (1 == mState) {
            mState = 2;
        }
    }

    @Override
    public void stop() {
        // The tracker is stopped only if it was started, while the preview stop and state 3 happen
        // unconditionally.
        if (rotationTracker.started) {
            rotationTracker.stop();
        }
        camera.stopPreview();
        mState = 3;
    }

    @Override
    public void releaseGl() {
        Logger.info("CameraV1BaseImageProvider", this + " releaseGL enter");
        // Setting released under errorLock waits out any restart already inside onZoomChanged;
        // after that, with released true, retryLeft at 0 and both listeners cleared, no later
        // error restarts the camera.
        synchronized (errorLock) {
            released = true;
        }
        retryLeft = 0;
        camera.setZoomListener(null);
        camera.setPreviewCallback(null);
    }

    protected final int getDirection() {
        // The face-based guess is used only when direction tracking is on and neither config flag
        // is set; when missCount is 0, after a confirmation or a full 12-frame miss cycle, the
        // guess resets to the device rotation mRotation.
        if (directionEnabled && !glassesOn && !cheekPuffed) {
            OrientationTracker tracker = rotationTracker;
            if (tracker.missCount == 0) {
                tracker.baseDirection = tracker.mRotation;
                tracker.faceDirection = tracker.mRotation;
            }
            return tracker.faceDirection;
        }
        return rotationTracker.getDirection();
    }

    @Override
    public final void setFlags(DefaultFlags flags) {
        this.flags = flags;
    }

    protected final void takePicture() {
        // Pauses now and again inside captureTask just before the request.
        pause();
        final long captureStart = System.currentTimeMillis();
        final Runnable captureTask = new Runnable() {
            @Override
            public void run() {
                pause();
                camera.takePictureDelayed(new CameraController.FrameCallback() {
                    @Override
                    public void onFrame(byte[] data, CameraController controller) {
                        Logger.info("CameraV1BaseImageProvider", "takePicture onPictureTaken cost: " + (System.currentTimeMillis() - captureStart));
                        // A DefaultFeature is dispatched both before handlePicture here and in
                        // onError, so listeners hear of each finished attempt.
                        DefaultFeature feature = new DefaultFeature();
                        EventDispatcher.INSTANCE.dispatch(feature);

                        handlePicture(data, controller);
                    }

                    @Override
                    public void onError(Exception exception) {
                        Logger.error("CameraV1BaseImageProvider", "takePicture error, degrade to normal capture, this won't cause crash", exception);

                        DefaultFeature feature = new DefaultFeature();
                        EventDispatcher.INSTANCE.dispatch(feature);
                    }
                });
            }
        };
        // delayTask runs synchronously on the caller's thread, so only captureTask waits on
        // CommonHandler, for the camera's autofocus timeout.
        final Runnable delayTask = new Runnable() {
            @Override
            public void run() {
                long delay = camera.getAutoFocusTimeout();
                Logger.info("CameraV1BaseImageProvider", "takePicture zsl delayTime: " + delay);
                CommonHandler.getInstance().postDelayed(captureTask, delay);
            }
        };
        Logger.info("CameraV1BaseImageProvider", "takePicture delayTime: 0");
        delayTask.run();
    }

    @Override
    public final void setCropRect(RectF cropRect) {
        // Null or out-of-range input resets the crop to the full unit square; accepted rects need
        // width and height in (0, 1] and non-negative left and top.
        if (cropRect == null) {
            this.cropRect = new RectF(0, 0, 1, 1);
            return;
        }
        float width = cropRect.width();
        float height = cropRect.height();
        if (width > 0 && width <= 1 && height > 0 && height <= 1 && cropRect.left >= 0 && cropRect.top >= 0) {
            this.cropRect = cropRect;
        } else {
            this.cropRect = new RectF(0, 0, 1, 1);
        }
    }

    @Override
    public final void setHdMode(boolean on) {
        synchronized (toggleLock) {
            if (on) {
                hdMode = 2;
            } else {
                hdMode = 1;
            }
        }
    }

    @Override
    public final void onDetect(Object rawFrame) {
        // Only face-aware frames update the tracker, but each call still requests a render when a
        // renderer is set.
        if (rawFrame instanceof FaceAwareFrame && rotationTracker != null) {
            int size = ((FaceAwareFrame) rawFrame).getFaceResult().faceCount;
            OrientationTracker tracker = rotationTracker;
            if (size <= 0) {
                // 没有人脸时每三帧把猜测的方向转一格
                tracker.missCount++;
                // missCount cycles through 0 to 11 and the guess advances one quarter turn per
                // three misses: with base 1, misses 3, 6 and 9 give 2, 3 and 0, and the 12th miss
                // wraps missCount to 0, letting getDirection reset to mRotation.
                tracker.missCount %= 12;
                int steps = tracker.missCount / 3;
                tracker.faceDirection = (tracker.baseDirection + steps) % 4;
                if (!tracker.confirmed) {
                    tracker.confirmedRotation = -1;
                }
            } else if (tracker.faceDirection == (tracker.mRotation + 2) % 4) {
                if (tracker.confirmedRotation != tracker.mRotation) {
                    tracker.confirmedRotation = tracker.mRotation;
                    tracker.confirmed = true;
                    tracker.faceDirection = tracker.mRotation;
                    tracker.baseDirection = tracker.mRotation;
                    tracker.missCount = 0;
                } else {
                    tracker.confirmed = false;
                }
            } else {
                tracker.confirmed = false;
            }
        }
        if (renderer != null) {
            renderer.requestRender();
        }
    }

    @Override
    public final void onPreviewReady() {
        EventBus.instance.publisher.publish(EventMessage.obtain(15, 0));
        detector.pushData(pictureQueue);
    }

    @Override
    public final boolean isGpuSupported() {
        // GPU use also needs state 1, so a paused or stopped provider reports false.
        return 1 == mState && camera.isGpuSupported();
    }

    /**
     * Subclasses supply release and start, and onZoomChanged calls them in that order to restart
     * the camera.
     */
    @Override
    public abstract void release();

    @Override
    public abstract void start();
}
