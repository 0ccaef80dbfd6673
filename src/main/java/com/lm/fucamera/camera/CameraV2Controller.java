package com.lm.fucamera.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCaptureSession.CaptureCallback;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.sollanor.fuport.CameraOpenHook;
import com.lm.camerabase.config.AppContext;
import com.lm.camerabase.event2.EventBus;
import com.lm.camerabase.event2.EventMessage;
import com.lm.camerabase.utils.CameraSettings;
import com.lm.camerabase.utils.GlUtils;
import com.lm.camerabase.utils.JniEntry;
import com.lm.camerabase.utils.Logger;
import com.lm.camerabase.utils.RemoteLog;
import com.lm.fucamera.session.CameraInfo;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * 异步线程处理 opengl camera 回调
 */

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class CameraV2Controller extends CameraBase {
    /**
     * 最大缩放比例
     */
    private float maxZoom = 0.0f;

    /**
     * 临时使用预览buffer
     */
    private ImageReader previewImageReader = null;

    /**
     * Non-null only between a successful open and the next releaseCamera. getCamera returns it,
     * and handleSetParameter and buildCameraInfo treat it as the opened marker. Each open creates
     * a new Object, so callers can tell two opens apart by identity.
     */
    private volatile Object cameraToken = null;
    /**
     * 相机帧率
     */
    private Range<Integer> fpsRange = null;
    /**
     * 状态机
     */
    int mState = STATE_PREVIEW;
    /**
     * Set by takePicture and cleared when the still completes, on timeout or in startPreview.
     * While it is true, setZoom, startAutoFocus and resumePreview return early, so the still
     * request is not replaced by a preview request.
     */
    boolean isTakingPicture;

    /**
     * Values of mState. STATE_CAPTURE makes previewCaptureCallback wait for focus and exposure and
     * then call doStillCapture; STATE_PREVIEW handles only touch-focus completion.
     */
    private static final int STATE_PREVIEW = 0;
    private static final int STATE_CAPTURE = 1;
    /**
     * Created by configurePictureSize. Its surface is the second output of every capture session
     * built in startPreview, so startPreview fails with 2001 if it is still null.
     */
    private ImageReader pictureImageReader = null;
    /**
     * One-shot: cleared after bytes are delivered, after an error in the JPEG listener or in
     * doStillCapture, and on timeout, so each stored callback gets at most one result from these
     * paths.
     */
    CameraController.FrameCallback pictureCallback = null;
    /**
     * Set only in onOpened. It is cleared by releaseCamera, onDisconnected and onError, and
     * isOpened simply tests it.
     */
    CameraDevice cameraDevice;
    /**
     * Rebuilt by each startPreview that creates a session. Zoom, touch focus, light, white balance
     * and capture all change this same builder, so a value set by one of them stays in later
     * requests until something overwrites it.
     */
    CaptureRequest.Builder previewRequestBuilder;
    /**
     * Zero when the device reports no metering regions. startAutoFocus returns early if either
     * count is zero.
     */
    private int maxAeRegions = 0;
    private int maxAfRegions = 0;
    /**
     * Holds the characteristics of the last camera looked at in openCamera. When a match is found
     * the loop breaks, so this is the chosen camera, and configurePictureSize reads JPEG sizes
     * from it.
     */
    private CameraCharacteristics cameraCharacteristics = null;
    private boolean supportAutoFocus;
    private boolean isLegacyDevice;
    /**
     * Sensor pixel rectangle. Zoom crop regions and touch metering rectangles are both computed in
     * these coordinates.
     */
    private Rect activeArraySize;
    /**
     * Last crop applied by setZoom. startPreview and doStillCapture apply it again to new
     * requests, and releaseCamera clears it so a new open starts unzoomed.
     */
    private Rect zoomCropRegion;
    CameraCaptureSession captureSession;
    /**
     * Last preview request built. setZoom takes its crop region as the base for relative scaling.
     */
    private CaptureRequest currentRequest;
    /**
     * Set only by setCameraLight(true), cleared by either light method turning off and by
     * startPreview, and read by takePicture.
     */
    private boolean torchOn;
    /**
     * From FLASH_INFO_AVAILABLE, false when the key is absent. False makes setWhiteBalance,
     * setCameraLight and switchLight return at once, and it is reported as CameraInfo.autoFlash.
     */
    private boolean flashAvailable;
    private boolean initialized;

    /**
     * Maps the old Camera.Parameters white-balance names to camera2 AWB modes. setWhiteBalance
     * falls back to AWB auto for any name not listed here.
     */
    private Map<String, Integer> whiteBalanceModes = new HashMap<String, Integer>() {
        {
            put(Camera.Parameters.WHITE_BALANCE_AUTO, CaptureRequest.CONTROL_AWB_MODE_AUTO);
            put(Camera.Parameters.WHITE_BALANCE_INCANDESCENT, CaptureRequest.CONTROL_AWB_MODE_INCANDESCENT);
            put(Camera.Parameters.WHITE_BALANCE_FLUORESCENT, CaptureRequest.CONTROL_AWB_MODE_FLUORESCENT);
            put(Camera.Parameters.WHITE_BALANCE_WARM_FLUORESCENT, CaptureRequest.CONTROL_AWB_MODE_WARM_FLUORESCENT);
            put(Camera.Parameters.WHITE_BALANCE_DAYLIGHT, CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT);
            put(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT, CaptureRequest.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT);
            put(Camera.Parameters.WHITE_BALANCE_TWILIGHT, CaptureRequest.CONTROL_AWB_MODE_TWILIGHT);
            put(Camera.Parameters.WHITE_BALANCE_SHADE, CaptureRequest.CONTROL_AWB_MODE_SHADE);
        }
    };


    /**
     * Runs the device, session and light-completion callbacks through cameraHandler. Blocking
     * calls in this class wait on callbacks delivered here.
     */
    private HandlerThread cameraThread = new HandlerThread("camera_v2_back");
    private Handler cameraHandler;
    /**
     * Delay before TAKE_PICTURE_TIME_OUT is handled, 7 seconds after each takePicture.
     */
    private long captureTimeoutMs = 7000L;
    /**
     * Set when the precapture trigger is sent. The capture branch of previewCaptureCallback takes
     * a still anyway once 1500 ms have passed since this time.
     */
    long aeAfStartTime;

    /**
     * Starts the "camera_v2" looper and replaces handler with a handler on it. If that thread
     * dies from an uncaught exception, a new thread is started in its place. reInitCount is
     * incremented before the check, so at most four restarts happen. After the fifth failure
     * handler still points at the dead looper.
     */
    private void initCameraThread() {
        // The handler is installed from inside run, on the thread itself, before the looper
        // starts, so it sees exceptions thrown by messages on this looper.
        final HandlerThread handlerThread = new HandlerThread("camera_v2") {
            @Override
            public void run() {
                setUncaughtExceptionHandler(new UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread t, Throwable e) {
                        reInitCount++;
                        Logger.e("CameraV2", "uncaughtException, reInitCount: " + reInitCount + " t: " + t, e);
                        if (reInitCount < 5) {
                            initCameraThread();
                        }
                    }
                });
                super.run();
            }
        };
        handlerThread.start();
        // getLooper waits until the new thread has created its looper, so handler can take
        // messages as soon as this returns.
        handler = new CameraHandler(handlerThread.getLooper());
    }

    /**
     * Private: the only instance is SingletonHolder.INSTANCE. Two threads are started here.
     * cameraThread receives the camera2 device, session and torch callbacks. The "camera_v2"
     * thread behind handler handles image readers and capture results. Methods that block on a
     * semaphore wait for a callback on cameraHandler, so calling them on cameraThread itself would
     * block forever.
     */
    private CameraV2Controller() {
        // initCameraThread runs before cameraThread starts; initialized is only a flag that the
        // constructor finished these steps.
        initCameraThread();
        initialized = true;
        // The thread must be started before getLooper, which otherwise would wait forever for a
        // looper that never exists.
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
    }

    /**
     * object must be an Object[] of {CameraParameters, OpenCallback}; the callback may be null, as
     * in openCameraWithCallback. The method blocks until the device state callback arrives on
     * cameraHandler, then reports through onOpenResult. resultCode is 0 on success, 1005 after a
     * disconnect or error, and 1002 if openCamera throws; onOpenResult then replaces any failure
     * code with 1001 or 1005.
     */
    @Override
    public void openCamera(Object object) {
        EventBus.instance.publisher.publish(EventMessage.obtain(5, 0));

        Object[] params = (Object[]) object;
        CameraParameters parameters = (CameraParameters) params[0];
        CameraController.OpenCallback callback = (CameraController.OpenCallback) params[1];
        // Any device already open is closed first, with its session, readers, token and zoom crop,
        // so two opens never hold two devices.
        releaseCamera(true);
        // The facing is taken from parameters.isAutoFocus(): true searches for LENS_FACING_FRONT
        // and false for LENS_FACING_BACK.
        boolean useFront = parameters.isAutoFocus();

        Logger.i("CameraV2", "useFrontFace: " + useFront + ", tid: " + Thread.currentThread().getId());
        String targetCameraId = "";
        CameraManager cm = (CameraManager) AppContext.mContext.getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics cc = null;
        try {
            // The first camera with the wanted facing wins. An exception while listing ends the
            // search and leaves targetCameraId empty unless a match was already found.
            for (String id : cm.getCameraIdList()) {
                cc = cm.getCameraCharacteristics(id);
                cameraCharacteristics = cc;
                Integer lensFacing = cc.get(CameraCharacteristics.LENS_FACING);

                if (useFront) {
                    if (lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
                        targetCameraId = id;
                        frontCamera = true;
                        break;
                    }
                } else {
                    if (lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                        targetCameraId = id;
                        frontCamera = false;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("CameraV2", "getCameraCharacteristics exception ", e);
        }

        // No matching camera means failure without any device being opened; cc may be null here,
        // so it is read only after this check.
        if (targetCameraId.isEmpty()) {
            onOpenResult(false, parameters, callback);
            return;
        }

        // Absent keys default to false, 0 and no zoom change, so a device with partial
        // characteristics still opens.
        Boolean available = cc.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        flashAvailable = available == null ? false : available;

        Integer sensorOrientation = cc.get(CameraCharacteristics.SENSOR_ORIENTATION);
        // Sensor orientation is one of 0, 90, 180 or 270; startAutoFocus uses 90 and 270 to swap
        // the touch axes.
        displayOrientation = sensorOrientation == null ? 0 : sensorOrientation;
        Logger.i("CameraV2", "mDisplayRotate = " + displayOrientation);

        Float maxDigital = cc.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        if (maxDigital != null) {
            // When the key is missing, maxZoom keeps its old value, 0 at first. With 0, setZoom's
            // ratio check is always true and every zoom request is turned down.
            maxZoom = maxDigital;
        }
        Logger.i("CameraV2", "maxZoom = " + maxZoom);


        Float lensInfoMinFocusDistance = cc.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
        // intValue truncates the diopter value: a minimum focus distance of 0.5 becomes 0 and
        // counts as fixed focus, while 10.0 becomes 10.
        int lensInfoMinFocusDistanceInt = lensInfoMinFocusDistance == null ? 0 : lensInfoMinFocusDistance.intValue();
        Logger.i("CameraV2",  "lensInfoMinFocusDistance = " + lensInfoMinFocusDistanceInt);
        // Precapture with an AF trigger runs only when this is true: the lens can focus closer
        // than the truncated value 0 and the manufacturer matches one of the two names. Otherwise
        // takePicture captures at once.
        supportAutoFocus = lensInfoMinFocusDistanceInt != 0 && (Build.MANUFACTURER.equalsIgnoreCase("samsung") || Build.MANUFACTURER.equalsIgnoreCase("huawei"));
        Logger.i("CameraV2", "mSupportAutoFocus = " + supportAutoFocus);

        activeArraySize = cc.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

        // 选择最优的预览宽高
        StreamConfigurationMap streamConfigurationMap = cc.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] previewSizeList = streamConfigurationMap.getOutputSizes(SurfaceTexture.class);

        // previewSizes stays null when the map lists no SurfaceTexture sizes, and calcPreviewSize
        // receives that null.
        List<Point> previewSizes = null;
        if (previewSizeList != null) {
            previewSizes = new ArrayList<>(previewSizeList.length);
            for (Size size : previewSizeList) {
                previewSizes.add(new Point(size.getWidth(), size.getHeight()));
            }
        }

        Point bestSAize = null;
        bestSAize = parameters.calcPreviewSize(frontCamera, previewSizes);
        // If calcPreviewSize returns null, previewSize keeps its value from an earlier open.
        if (bestSAize != null) {
            previewSize = bestSAize;
            Logger.i("CameraV2", "preview size " + previewSize.toString());
        }

        Range<Integer>[] fpsRangeArrays = cc.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        // See chooseFpsRange. A null result means no target fps is set on the preview request.
        fpsRange = chooseFpsRange(parameters.getMaxFps(), fpsRangeArrays);

        // A missing key keeps the previous count, 0 at first, which turns touch focus off.
        Integer maxRegions = cc.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
        if (maxRegions != null)
            maxAeRegions = maxRegions.intValue();

        maxRegions = cc.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
        if (maxRegions != null)
            maxAfRegions = maxRegions.intValue();

        Integer hardware = cc.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        // LEGACY-level devices are marked here; the flag is logged with the region counts.
        isLegacyDevice = hardware.intValue() == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY;
        Logger.i("CameraV2", "mMaxAERegions = " + maxAeRegions + " ; mMaxAFRegions = " + maxAfRegions + " ; mIsLegacy = " + isLegacyDevice);


        // Must run after previewSize is chosen, because configurePictureSize returns early without
        // it and passes it to calcPictureSize. The JPEG reader exists before the device opens.
        configurePictureSize(parameters);
        // Starts with zero permits, so acquire blocks until exactly one release from a state
        // callback or from the catch below.
        final Semaphore openSemaphore = new Semaphore(0);
        try {
            // Each callback sets resultCode and the device before releasing, so the value read
            // after acquire is the one written by that callback.
            CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
                @Override
                public void onOpened(@NonNull CameraDevice camera) {
                    Logger.i("CameraV2", "open camera onOpened ");
                    cameraDevice = camera;
                    resultCode = 0;
                    openSemaphore.release();
                }

                @Override
                public void onDisconnected(@NonNull CameraDevice camera) {
                    Logger.e("CameraV2", "open camera  onDisconnected");
                    camera.close();
                    cameraDevice = null;
                    resultCode = 1005;
                    openSemaphore.release();
                }

                @Override
                public void onError(@NonNull CameraDevice camera, int error) {
                    Logger.e("CameraV2", "open camera on error error = " + error);
                    camera.close();
                    cameraDevice = null;
                    resultCode = 1005;
                    openSemaphore.release();
                }
            };
            // Callbacks go to cameraHandler. Calling openCamera on cameraThread would block the
            // very thread that has to deliver onOpened.
            Handler openHandler = cameraHandler;
            CameraOpenHook.beforeOpen();
            // CameraManager.openCamera can throw, for example CameraAccessException or
            // SecurityException; the catch records 1002 and releases so the wait below ends.
            cm.openCamera(targetCameraId, stateCallback, openHandler);
        } catch (Exception e) {
            Logger.e("CameraV2", "open camera exception ", e);
            resultCode = 1002;
            openSemaphore.release();
        }

        try {
            Logger.i("CameraV2", "handleOpenCamera start");
            // Returns once a callback or the catch has released.
            openSemaphore.acquire();
        } catch (InterruptedException e) {
            Logger.e("CameraV2", "handleOpenCamera exeption");
        } finally {
            Logger.e("CameraV2", "handleOpenCamera finish");
        }

        // Success is judged only by resultCode, which the callbacks above set.
        onOpenResult(resultCode == 0, parameters, callback);
    }

    /**
     * A null argument means the parameters of the current open, as when handleSetParameter asks
     * for a new picture size. The JPEG size comes from calcPictureSize, then pickMatchingSize,
     * then previewSize as the last fallback. The old reader is closed and a new one made, so only
     * capture sessions created afterwards by startPreview use the new size.
     */
    private void configurePictureSize(CameraParameters parameters) {
        if (parameters == null) {
            parameters = cameraParameters;
        }
        // Without characteristics or a preview size nothing changes, and any existing JPEG reader
        // is kept.
        if (cameraCharacteristics == null || previewSize == null || parameters == null) {
            return;
        }
        StreamConfigurationMap map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] sizesArray = null;
        if (map != null) {
            sizesArray = map.getOutputSizes(ImageFormat.JPEG);
        }
        List<Point> pictureSizes = null;
        if (previewSize != null && sizesArray != null) {
            pictureSizes = new ArrayList<>(sizesArray.length);
            for (Size size : sizesArray) {
                pictureSizes.add(new Point(size.getWidth(), size.getHeight()));
            }
        }

        Point bestSAize = null;
        if (pictureSizes != null && previewSize != null) {
            bestSAize = parameters.calcPictureSize(pictureSizes, previewSize);
        }
        // pickMatchingSize gets pictureSizes even when that list is null because the map had no
        // JPEG sizes.
        if (bestSAize == null) {
            bestSAize = pickMatchingSize(pictureSizes);
        }
        // parameters learns the chosen size before the previewSize fallback below, so it may
        // receive null.
        parameters.onPreviewSize(bestSAize);
        if (bestSAize != null) {
            pictureSize = bestSAize;
            Logger.i("CameraV2", "picture size " + pictureSize.toString());
        } else {
            pictureSize = previewSize;
        }
        // The old reader is closed before it is replaced, so its listener stops delivering images.
        if (pictureImageReader != null) {
            pictureImageReader.close();
            pictureImageReader = null;
        }

        // The JPEG reader holds at most 2 images. Its listener runs on handler.
        pictureImageReader = ImageReader.newInstance(pictureSize.x, pictureSize.y, ImageFormat.JPEG, 2);
        pictureImageReader.setOnImageAvailableListener(pictureAvailableListener, handler);
    }

    /**
     * On success, a fresh token object is created and the facing and rotation are published to
     * CameraSettings.
     */
    private void onOpenResult(boolean success, CameraParameters parameters, CameraController.OpenCallback callback){
        // On failure no token is created, so buildCameraInfo would return null; the callback gets
        // only the code.
        if (success) {
            cameraToken = new Object();
            state = CameraState.OPENED;
            cameraParameters = parameters;
            CameraSettings.mirrored = frontCamera;
            CameraSettings.displayOrientation = displayOrientation;
            Logger.i("CameraV2", "open camera sucess ");
        } else {
            // Any earlier failure code is replaced. For example 1002 from a throwing openCamera
            // becomes 1001 when getCameraCount returns 0, and 1005 otherwise.
            resultCode = getCameraCount() == 0 ? 1001 : 1005;
            state = CameraState.UNOPEN;
            Logger.i("CameraV2", "open camera fail code = %d ", resultCode);
            EventBus.instance.publisher.publish(EventMessage.obtain(7, 0));
        }
        boolean hasOpened = state == CameraState.OPENED;
        Logger.i("CameraV2", "notify open camera rst = %d ", resultCode);
        EventBus.instance.publisher.publish(EventMessage.obtain(8, 0));
        // With a null callback, as from openCameraWithCallback, the caller reads resultCode and
        // reports itself.
        if (callback != null) {
            if (hasOpened) {
                callback.onOpened(this, buildCameraInfo());
            } else {
                callback.onFailed(resultCode);
            }
        }

        // zoomListener gets -4 only on failure, and after the callback has been told.
        if (zoomListener != null && !hasOpened) {
            zoomListener.onZoomChanged(-4);
        }
        EventBus.instance.publisher.publish(EventMessage.obtain(9, 0));
        EventBus.instance.publisher.publish(EventMessage.obtain(6, 0));

    }

    /**
     * 设置zoom
     *
     * @param scale
     */
    @Override
    public void setZoom(float scale) {
        // Does nothing until a preview session exists and a request has been built.
        if (cameraDevice == null || captureSession == null || currentRequest == null)
            return;
        try {
            if (activeArraySize == null) {
                Logger.e("CameraV2", "ActiveArraySize == null");
                return;
            }
            Logger.i("CameraV2", "mActiveArraySize = " + activeArraySize);
            Rect cropRegion = currentRequest.get(CaptureRequest.SCALER_CROP_REGION);
            Logger.i("CameraV2", "cropRegion = " + cropRegion);
            if (null == cropRegion) {
                Logger.e("CameraV2", "null == cropRegion");
                cropRegion = activeArraySize;
            }
            // scale is relative to the current crop. Active array 0,0,4000,3000 with a full crop
            // and scale 2 gives cx 2000, cy 1500, dx 1000 and dy 750, so the rect is
            // 1000,750,3000,2250 and the ratio is 2. Calling 2 again gives a width of 1000 and a
            // ratio of 4. A scale below 1 widens the crop, which is clamped to the array.
            int cx = activeArraySize.centerX();
            int cy = activeArraySize.centerY();
            int dx = (int) (0.5f * cropRegion.width() / scale);
            int dy = (int) (0.5f * cropRegion.height() / scale);
            Rect newRect = new Rect(
                    clamp(cx - dx, activeArraySize.left, activeArraySize.right),
                    clamp(cy - dy, activeArraySize.top, activeArraySize.bottom),
                    clamp(cx + dx, activeArraySize.left, activeArraySize.right),
                    clamp(cy + dy, activeArraySize.top, activeArraySize.bottom));
            Logger.i("CameraV2", "zoom rect = " + newRect);
            // The check uses >=, so a crop reaching exactly maxZoom is turned down. With maxZoom
            // 4, the second call in the example above, ratio 4, leaves the crop at 2x.
            if (activeArraySize.width() * 1.0f / newRect.width() >= maxZoom) {
                Logger.i("CameraV2", "limit scale.");
                return;
            }

            // An unchanged crop, for example scale 1 on an already clamped region, skips the
            // request restart.
            if (newRect.equals(cropRegion)) {
                Logger.i("CameraV2", "same SCALER_CROP_REGION, no need to set");
                return;
            }


            // Checked after the rect is computed but before any request change, so a still capture
            // in progress is not interrupted.
            if (isTakingPicture) {
                Logger.e("CameraV2", "taking picture", new Throwable());
                return;
            }

            // The repeating request is stopped and restarted with previewCaptureCallback, so a
            // pending touch-focus check keeps running.
            captureSession.stopRepeating();
            previewRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, newRect);
            currentRequest = previewRequestBuilder.build();
            captureSession.setRepeatingRequest(currentRequest, previewCaptureCallback, handler);
            // Saved only after the request was accepted, so stills and later previews reuse it.
            zoomCropRegion = newRect;

        } catch (Exception e) {
            Logger.e("CameraV2", "zoom failed, " + e.getMessage());
        }
    }

    @Override
    public void setWhiteBalance(boolean lock, String whiteBalance) {
        // Cameras that report no flash return here without any white-balance change.
        if (!flashAvailable)
            return;
        if (cameraDevice != null && currentRequest != null && previewRequestBuilder != null) {
            // A null or unknown name maps to CONTROL_AWB_MODE_AUTO; lock sets CONTROL_AWB_LOCK
            // with the chosen mode.
            int wb = whiteBalanceModes.get(whiteBalance) == null ? CaptureRequest.CONTROL_AWB_MODE_AUTO : whiteBalanceModes.get(whiteBalance);

            previewRequestBuilder.set(CaptureRequest.CONTROL_AWB_LOCK, lock);
            previewRequestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, wb);
            currentRequest = previewRequestBuilder.build();
            try {
                // A null captureSession throws inside the try, and the exception is only logged.
                captureSession.setRepeatingRequest(currentRequest, previewCaptureCallback, handler);
            } catch (Exception e) {
                Logger.e("CameraV2", "handleSetWhiteBalance exception ", e);
            }
        }
    }

    @Override
    public void handleSetParameter(Object msgObj) {
        // Expects {String key, value}. A wrong element type throws inside the try and is only
        // logged.
        if (!(msgObj instanceof Object[]))
            return;
        try {
            Object[] objects = (Object[]) msgObj;
            String key = (String) objects[0];
            // The Boolean in objects[1] is stored as mSmoothZoom, and only when the parameters are
            // DefaultCameraParameters.
            if (key.equals("fu_camera_enable_take_picture") && cameraParameters instanceof DefaultCameraParameters) {
                ((DefaultCameraParameters) cameraParameters).mSmoothZoom = (Boolean) objects[1];
            }
            // The picture size is recomputed only while a camera is open, because
            // configurePictureSize needs its characteristics and preview size.
            if (cameraToken != null && key.equals("fu_camera_picture_size")) {
                configurePictureSize(null);
            }
        } catch (Exception e) {
            Logger.e("CameraV2", "handleSetParameter error, " + msgObj, e);
        }
    }

    @Override
    public void startAutoFocus(float touchX, float touchY, int viewWidth, int viewHeight, boolean afTaking, boolean aeTaking, boolean takePicture) {
        // Maps a view touch into active-array coordinates and starts an AF scan there with the
        // same rectangle for AE. previewCaptureCallback later sees the START trigger and ends the
        // scan. The afTaking, aeTaking and takePicture arguments are not read by this method.
        if (cameraDevice == null || captureSession == null || currentRequest == null)
            return;
        Rect cropRegion = activeArraySize;
        if (null == cropRegion) {
            Logger.e("CameraV2", "can't get crop region");
            return;
        }
        // Both AE and AF regions must be supported, otherwise focus does nothing.
        if (maxAeRegions == 0 || maxAfRegions == 0)
            return;
        // The metering square has half a side of 20% of the shorter array side: a 4000x3000 array
        // gives 600, so a 1200-pixel square before clamping.
        int minLen = Math.min(cropRegion.width(), cropRegion.height());
        int halfTouchWidth = (int) (minLen * 0.2f);
        int x = 0;
        int y = 0;
        // For 90 or 270 the view axes are swapped. A 1080x1920 view touched at 540,960 on a
        // 4000x3000 array gives y 1500 and x 2000, so the rectangle is 1400,900,2600,2100. In the
        // other branch touchX is scaled by the array height and touchY by its width.
        if (90 == displayOrientation || 270 == displayOrientation) {
            y = (int) (touchX / (float) viewWidth * cropRegion.height());
            x = (int) (touchY / (float) viewHeight * cropRegion.width());
        } else {
            x = (int) (touchX / (float) viewWidth * cropRegion.height());
            y = (int) (touchY / (float) viewHeight * cropRegion.width());
        }

        MeteringRectangle touchArea = null;
        try {
            // Weight 1000 is the maximum metering weight. A touch outside the view can give a
            // rectangle of negative size, and then the constructor's exception ends focus here.
            touchArea = new MeteringRectangle(new Rect(
                    Math.max(x - halfTouchWidth, cropRegion.left),
                    Math.max(y - halfTouchWidth, cropRegion.top),
                    Math.min(x + halfTouchWidth, cropRegion.right),
                    Math.min(y + halfTouchWidth, cropRegion.bottom)), 1000);

            Logger.e("CameraV2", "touchArea = " + touchArea.toString());
        } catch (Exception e) {
            Logger.e("CameraV2", "touchArea get exception ", e);
            return;
        }

        // Checked after computing the area and before changing the request, so a still capture is
        // not disturbed.
        if (isTakingPicture) {
            Logger.e("CameraV2", "taking picture", new Throwable());
            return;
        }

        try {
            captureSession.stopRepeating();
            // 设置af部分
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{touchArea});
            // AUTO mode with TRIGGER_START begins one focus scan; the builder keeps START until
            // previewCaptureCallback or doStillCapture changes it to CANCEL.
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            // 设置ae部分
            previewRequestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{touchArea});

            currentRequest = previewRequestBuilder.build();
            captureSession.setRepeatingRequest(currentRequest, previewCaptureCallback, handler);
        } catch (CameraAccessException e) {
            Logger.e("CameraV2", "setRepeatingRequest failed, " + e.getMessage());
        }
        // Set even when the request failed. previewCaptureCallback gives up on focus 1500 ms after
        // this, and 0 means no timer is running.
        focusStartTime = SystemClock.elapsedRealtime();
    }

    /**
     * elapsedRealtime of the last touch focus; reset to 0 when focus ends, in startPreview, and
     * while capturing.
     */
    long focusStartTime;

    @Override
    public boolean isOpened() {
        // True from onOpened until release, disconnect or error; the session may still be absent.
        return cameraDevice != null;
    }

    @Override
    public void setCameraLight(boolean status) {
        Logger.i("CameraV2", "handleSwitchCameraLight status = " + status);
        // Cameras that report no flash ignore the request.
        if (!flashAvailable)
            return;
        if (cameraDevice == null || previewRequestBuilder == null)
            return;
        Integer mode = previewRequestBuilder.get(CaptureRequest.FLASH_MODE);
        int flashStatus = (mode == null ? CaptureRequest.FLASH_MODE_OFF : mode);

        // Turning on sends no request: it only sets torchOn, so the flash is applied at the next
        // takePicture. A torch already on makes it return before setting torchOn.
        if (status) {
            if (flashStatus == CaptureRequest.FLASH_MODE_TORCH) {
                Logger.i("CameraV2", "handleSwitchCameraLight flashStatus == FLASH_MODE_TORCH");
                return;
            }
            torchOn = true;
            return;
        } else {
            torchOn = false;
            if (flashStatus == CaptureRequest.FLASH_MODE_OFF) {
                Logger.i("CameraV2", "handleSwitchCameraLight flashStatus == FLASH_MODE_OFF");
                return;
            }
            // Off sets AE on with flash off; these take effect through the repeating request
            // below.
            previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
        }
        currentRequest = previewRequestBuilder.build();

        // The new repeating request uses its own callback on cameraHandler and releases on the
        // first completed frame. Calling this on cameraThread would block the thread that must
        // deliver it.
        final Semaphore lightSemaphore = new Semaphore(0);
        try {
            captureSession.setRepeatingRequest(currentRequest, new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
                    Logger.i("CameraV2", "handleSwitchCameraLight onCaptureCompleted");
                    lightSemaphore.release();
                }
            }, cameraHandler);
        } catch (Exception e) {
            Logger.e("CameraV2", "handleSwitchCameraLight exception ", e);
            lightSemaphore.release();
        }
        try {
            // A throwing setRepeatingRequest, such as a null session, releases in its catch, so
            // this wait still ends.
            lightSemaphore.acquire();
            Logger.e("CameraV2", "handleSwitchCameraLight lock start ");
        } catch (Exception e) {
            Logger.e("CameraV2", "handleSwitchCameraLight lock exception ", e);
        }
        Logger.e("CameraV2", "handleSwitchCameraLight lock finish ");
        // The light callback took the place of previewCaptureCallback on the repeating request,
        // and resumePreview puts it back.
        resumePreview();
    }

    @Override
    public void openCameraWithCallback(CameraParameters parameters, PreviewParams previewParams, CameraController.OpenCallback callback) {
        // Null parameters with a device already open only start the preview. Otherwise the camera
        // is opened first, with the previous parameters when null. startPreview always returns 0,
        // so each step is judged by resultCode, and the callback gets onOpened or onFailed once.
        if (parameters == null && isOpened()) {
            startPreview(previewParams);
            if (resultCode == 0) {
                if (callback != null) {
                    callback.onOpened(this, buildCameraInfo());
                }
            } else {
                if (callback != null) {
                    callback.onFailed(resultCode);
                }
            }
        } else {
            // cameraParameters is null before the first successful open, and openCamera would then
            // fail when it reads it.
            if (parameters == null) {
                parameters = cameraParameters;
            }
            openCamera(new Object[] {parameters, null});
            // openCamera got a null callback, so the outcome is reported here only after the
            // preview has also started.
            if (resultCode == 0) {
                startPreview(previewParams);
                if (resultCode == 0) {
                    if (callback != null) {
                        callback.onOpened(this, buildCameraInfo());
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(resultCode);
                    }
                }
            } else {
                if (callback != null) {
                    callback.onFailed(resultCode);
                }
            }
        }
    }

    @Override
    public void switchLight(boolean status) {
        Logger.i("CameraV2", "handleSwitchLight status = " + status);
        // Unlike setCameraLight, turning on applies the torch to the repeating request at once,
        // and torchOn is not set.
        if (!flashAvailable)
            return;
        if (cameraDevice == null || previewRequestBuilder == null)
            return;
        Integer mode = previewRequestBuilder.get(CaptureRequest.FLASH_MODE);
        int flashStatus = (mode == null ? CaptureRequest.FLASH_MODE_OFF : mode);

        // A torch already on returns without a new request; otherwise AE is set on and the flash
        // to torch.
        if (status) {
            if (flashStatus == CaptureRequest.FLASH_MODE_TORCH) {
                Logger.i("CameraV2", "handleSwitchLight flashStatus == FLASH_MODE_TORCH");
                return;
            }
            previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
        } else {
            // torchOn is cleared even when the torch is already off, so the next takePicture adds
            // no flash.
            torchOn = false;
            if (flashStatus == CaptureRequest.FLASH_MODE_OFF) {
                Logger.i("CameraV2", "handleSwitchLight flashStatus == FLASH_MODE_OFF");
                return;
            }
            previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
        }
        currentRequest = previewRequestBuilder.build();
        final Semaphore lightSemaphore = new Semaphore(0);
        try {
            captureSession.setRepeatingRequest(currentRequest, new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
                    Logger.i("CameraV2", "handleSwitchLight onCaptureCompleted");
                    lightSemaphore.release();
                }
            }, cameraHandler);
        } catch (Exception e) {
            Logger.e("CameraV2", "handleSwitchLight exception ", e);
            lightSemaphore.release();
        }
        try {
            lightSemaphore.acquire();
            Logger.e("CameraV2", "handleSwitchLight lock start ");
        } catch (Exception e) {
            Logger.e("CameraV2", "handleSwitchLight lock exception ", e);
        }
        Logger.e("CameraV2", "handleSwitchLight lock finish ");
        // The light callback took the place of previewCaptureCallback, and resumePreview puts it
        // back.
        resumePreview();
    }

    @Override
    public void releaseCamera(boolean hasPreviewCallback) {
        Logger.i("CameraV2", "releaseCurrentCamera ");
        // The token is cleared first, so handleSetParameter and buildCameraInfo stop treating the
        // camera as open before teardown starts.
        cameraToken = null;
        zoomCropRegion = null;
        // The session is stopped and closed before the device closes. Both readers are closed
        // after it because the session used their surfaces.
        pausePreview();
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        // 释放ImageReader
        if (pictureImageReader != null) {
            pictureImageReader.close();
            pictureImageReader = null;
        }
        if (previewImageReader != null) {
            previewImageReader.close();
            previewImageReader = null;
        }
        // The base class finishes its own release after the camera2 objects are gone.
        super.releaseCamera(hasPreviewCallback);
    }

    @Override
    public void pausePreview() {
        // Without a session nothing happens and state stays as it is.
        if (captureSession != null) {
            try {
                captureSession.stopRepeating();
                captureSession.close();
                captureSession = null;
                // state becomes PAUSE only when stopRepeating and close both succeed; on an
                // exception the session field and state are left as they were.
                state = CameraState.PAUSE;
                Logger.i("CameraV2", "handleStopPreview");
            } catch (Exception e) {
                Logger.e("CameraV2", "handleStopPreview exception, " + e.getMessage());
            }
        }
    }

    private final ImageReader.OnImageAvailableListener pictureAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // A JPEG arriving cancels the take-picture timeout that takePicture schedules.
            handler.removeMessages(MessageWhat.TAKE_PICTURE_TIME_OUT);
            // Runs on handler. The buffer is copied into an array before image.close, because the
            // image's buffer is not usable after close.
            final Image image = reader.acquireLatestImage();
            if (image != null) {
                // A JPEG image has a single plane that holds the whole compressed file.
                ByteBuffer bytebuffer = image.getPlanes()[0].getBuffer();
                byte[] imageBytes = new byte[bytebuffer.remaining()];
                bytebuffer.get(imageBytes);

                // An image with no pending callback is closed and dropped.
                if (pictureCallback != null) {
                    pictureCallback.onFrame(imageBytes, CameraV2Controller.this);
                    Logger.i("CameraV2", "picture taken");
                    pictureCallback = null;
                }
                image.close();
            } else {
                // A null image reports an error only if a callback is still waiting.
                if (pictureCallback != null) {
                    pictureCallback.onError(new Exception("image null"));
                    pictureCallback = null;
                }
            }
        }
    };

    /**
     * Reused for every preview frame and reallocated only when the size changes: 1280x720 needs
     * 1280*720*3/2 = 1,382,400 bytes. previewCallback gets this same array, which the next frame
     * overwrites.
     */
    byte[] nv21Buffer = null;

    private final ImageReader.OnImageAvailableListener previewFrameListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image = reader.acquireLatestImage();
            if (image == null) {
                return;
            }
            Image.Plane[] planes = image.getPlanes();
            // YUV_420_888 has three planes; any other count drops the frame.
            if (planes == null || planes.length != 3) {
                Logger.e("CameraV2", "planes error");
                image.close();
                return;
            }

            //检查分配buffer
            if (nv21Buffer == null || nv21Buffer.length != previewSize.x * previewSize.y * 3 / 2) {
                // Y takes width*height bytes and interleaved VU takes half that.
                nv21Buffer = new byte[previewSize.x * previewSize.y * 3 / 2];
            }

            ByteBuffer vuBuffer = null;
            ByteBuffer yBuffer = null;
            int yPixelStride = -1;
            int vuPixelStride = -1;
            int yRowStride = -1;
            int vuRowStride = -1;

            // Plane 0 is Y and plane 2 is V. With a pixel stride of 2, V and U samples alternate
            // in the V buffer, the VU order NV21 uses, so the U plane is not read.
            yBuffer = planes[0].getBuffer();
            yPixelStride = planes[0].getPixelStride();
            yRowStride = planes[0].getRowStride();

            vuBuffer = planes[2].getBuffer();
            vuPixelStride = planes[2].getPixelStride();
            vuRowStride = planes[2].getRowStride();
            // The layout must be semi-planar with matching row strides at least the frame width;
            // any other layout drops the frame.
            if (yBuffer == null || vuBuffer == null || yPixelStride != 1 || vuPixelStride != 2 || yRowStride != vuRowStride || yRowStride < previewSize.x) {
                Logger.e("CameraV2", "buffer error, yPixelStride = " + yPixelStride, " vuPixelStride = " + vuPixelStride + "yRowStride = " + yRowStride, " vuRowStride = " + vuRowStride);
                image.close();
                return;
            }

            // Row stride equal to width means tightly packed rows. The sizes below are capped at
            // the frame size, for 1280x720 at 921,600 Y bytes and 460,800 VU bytes.
            if (yRowStride == previewSize.x) {
                //没有padding，直接拷贝
                int ySize = yBuffer.remaining() > previewSize.x * previewSize.y ? previewSize.x * previewSize.y : yBuffer.remaining();
                int vuSize = vuBuffer.remaining() > previewSize.x * previewSize.y / 2 ? previewSize.x * previewSize.y / 2 : vuBuffer.remaining();
                // Fills nv21Buffer from the Y and VU buffers.
                JniEntry.genNV21(nv21Buffer, previewSize.x, previewSize.y, yBuffer, ySize, vuBuffer, vuSize);
            } else {
                //有padding
                JniEntry.genNV21WithStride(nv21Buffer, previewSize.x, previewSize.y, yBuffer, yBuffer.remaining(), vuBuffer, vuBuffer.remaining(), yRowStride);
            }
            // The data is already in nv21Buffer, so the image goes back to the reader before the
            // consumer runs.
            image.close();
            // listenerLock guards previewCallback; with no callback the frame is only counted.
            synchronized (listenerLock) {
                if (previewCallback == null) {
                    countPreviewFrame();
                } else {
                    previewCallback.onPreviewFrame(nv21Buffer);
                }
            }
        }
    };

    public void handleInitCamera() {
        // ignore
    }

    public void handleReleaseCamera() {
        // ignore
    }

    @Override
    public long getAutoFocusTimeout() {
        return 0;
    }

    public void setFaceDetection(boolean isOpen) {
    }

    @Override
    protected void startFaceDetection() {
        setFaceDetection(true);
    }

    @Override
    protected void stopFaceDetection() {
        setFaceDetection(false);
    }

    /** camera2 has no auto-flash switch of its own here: the flash follows setCameraLight */
    @Override
    protected void setAutoFlash(boolean enable) {
    }

    /** no zero-shutter-lag burst on camera2 */
    @Override
    public boolean isPreviewing() {
        return false;
    }

    @Override
    public long getZslBurstPhase() {
        return 0;
    }

    private CaptureCallback afLockCallback = new CaptureCallback() {
        void processResult(CaptureResult result) {
            Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
            if (afState == null) {
                Logger.e("CameraV2", "afState == null ");
                return;
            }
            if (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState || CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState) {
                previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
                resumePreview();
            }
        }

        @Override
        public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult partialResult) {
            processResult(partialResult);
        }

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            processResult(result);
        }
    };

    private CaptureCallback afTriggerCallback = new CaptureCallback() {
        void processResult(CaptureResult result) {
            Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
            if (afState == null) {
                Logger.e("CameraV2", "afState == null ");
                return;
            }
            if (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState ||
                    CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState) {
                previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
                resumePreview();
            }
        }

        @Override
        public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult partialResult) {
            processResult(partialResult);
        }

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            processResult(result);
        }
    };

    private CaptureCallback previewCaptureCallback = new CaptureCallback() {
        private void processResult(CaptureResult result) {
            // Called for partial and full results of every request sent with this callback,
            // repeating or single, on handler.
            if (mState != STATE_PREVIEW) {
                Logger.i("CameraV2", "process, mState = " + mState);
            }
            Integer afState;
            Integer aeState;
            switch (mState) {
                // Preview state handles only the end of a touch focus started by startAutoFocus.
                case STATE_PREVIEW: {
                    if (previewRequestBuilder == null) {
                        return;
                    }
                    // Changes only the builder, so the next request built from it returns to
                    // continuous AF; the running request is unchanged.
                    previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                    Integer afTrigger = previewRequestBuilder.get(CaptureRequest.CONTROL_AF_TRIGGER);
                    // Nothing to do unless the builder still holds TRIGGER_START from
                    // startAutoFocus.
                    if (afTrigger == null || afTrigger != CaptureRequest.CONTROL_AF_TRIGGER_START) {
                        return;
                    }

                    afState = result.get(CaptureResult.CONTROL_AF_STATE);
                    boolean afCompleted = (afState != null) && (afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED || afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED);
                    // Focus ends on a locked AF state or after 1500 ms: with focusStartTime 10,000
                    // and a result at 11,600 the 1600 ms gap counts as a timeout.
                    boolean afTimeout = focusStartTime != 0 && (SystemClock.elapsedRealtime() - focusStartTime) > 1500;
                    if (afCompleted || afTimeout) {
                        Logger.i("CameraV2", "focus finish");
                        focusStartTime = 0;
                        //设置trigger != start
                        previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
                        try {
                            // The new repeating request carries CANCEL and continuous AF, so this
                            // branch stops acting on later results.
                            captureSession.setRepeatingRequest(previewRequestBuilder.build(), previewCaptureCallback, handler);
                        } catch (Exception e) {
                            Logger.e("CameraV2", "mCaptureCallback preview exeption", e);
                        }
                    }
                    break;
                }
                // Capture state follows takePicture. It waits for AF to lock or settle passively
                // and for AE to converge, then takes the still.
                case STATE_CAPTURE: {
                    focusStartTime = 0;
                    afState = result.get(CaptureResult.CONTROL_AF_STATE);

                    Logger.i("CameraV2", "进来了一层,afState--->" + afState);

                    boolean aeafCompleted = false;
                    // A missing AF state counts as done. A missing AE state also counts as done
                    // once AF has settled.
                    if (afState != null) {
                        if (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState ||
                                CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState ||
                                CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED == afState ||
                                CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED == afState) {
                            aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                            Logger.i("CameraV2", "进来了一层,aeState--->" + aeState);
                            if (aeState == null || aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                                Logger.i("CameraV2", "进来了第二层");
                                aeafCompleted = true;
                            }
                        }
                    } else {
                        aeafCompleted = true;
                    }

                    // 1500 ms after takePicture sent the precapture, the still is taken even
                    // without convergence.
                    boolean aeafTimeout = SystemClock.elapsedRealtime() - aeAfStartTime > 1500;
                    if (!aeafCompleted && aeafTimeout) {
                        Logger.i("CameraV2", "ae af time out");
                        Integer aeMode = previewRequestBuilder.get(CaptureRequest.CONTROL_AE_MODE);
                        // On timeout, always-flash is replaced by AE on with the torch, so
                        // doStillCapture sends a torch still rather than an auto-flash one.
                        if (aeMode != null && aeMode == CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH) {
                            previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                            previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                        }
                        aeafCompleted = true;
                    }

                    // doStillCapture sets mState back to STATE_PREVIEW, so later results of the
                    // same capture do not take a second still.
                    if (aeafCompleted) {
                        doStillCapture();
                    }
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult partialResult) {
            processResult(partialResult);
        }

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                       @NonNull CaptureRequest request,
                                       @NonNull TotalCaptureResult result) {
            processResult(result);
        }
    };

    /**
     * Completes startPreview. On success it starts continuous AF and publishes the texture. On
     * failure it drops the texture, except for 2002 (no device), where the texture is kept for a
     * later start. Waiters on textureLock are woken either way.
     */
    private void onPreviewStarted(PreviewParams previewParams) {
        // resultCode comes from startPreview's session wait or from its no-device branch.
        if (resultCode == 0) {
            startContinuousAf();
            state = CameraState.PREVIEW;

            synchronized (listenerLock) {
                if (textureListenerRef != null) {
                    CameraBase.TextureListener surfaceTextureChangeListener = textureListenerRef.get();
                    if (surfaceTextureChangeListener != null) {
                        surfaceTextureChangeListener.onTextureReady(surfaceTexture);
                    }
                }
            }
        } else {
            EventBus.instance.publisher.publish(EventMessage.obtain(12, 0));
            // For 2001 and 2003 the texture is released and glThread cleared; 2002 keeps both.
            if (resultCode != 2002) {
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                    surfaceTexture = null;
                }
                glThread = null;
            }
        }
        if (previewParams != null && previewParams.marker != null) {
            int code = resultCode;
        }
        mQuit = false;
        // Threads waiting on textureLock wake here on success and on failure alike.
        synchronized (textureLock) {
            textureLock.notifyAll();
        }
        EventBus.instance.publisher.publish(EventMessage.obtain(11, 0));
    }

    /**
     * Always returns 0; the outcome is left in resultCode: 0 on success, 2001 if building the
     * session threw, 2002 with no device, 2003 if configuration failed or the device was gone. The
     * caller's thread blocks until the session callback arrives on cameraThread, then
     * onPreviewStarted finishes.
     */
    @Override
    public int startPreview(PreviewParams previewParams) {
        EventBus.instance.publisher.publish(EventMessage.obtain(10, 0, 0, previewSize));
        resultCode = 0;
        Logger.i("CameraV2", "handleStartPreview");
        // Capture and focus flags from an earlier session are reset, so a fresh session starts
        // idle.
        isTakingPicture = false;
        torchOn = false;
        focusStartTime = 0;
        if (cameraDevice != null) {
            synchronized (textureLock) {
                final Semaphore previewSemaphore = new Semaphore(0);
                try {
                    // A running preview is not rebuilt; the current texture is only handed to the
                    // listener again.
                    if (CameraState.PREVIEW == state) {
                        // 重新绑定
                        notifyTextureReady();
                        return 0;
                    }
                    Surface previewSurface;
                    // flagOne chooses a SurfaceTexture output for GL consumers; otherwise frames
                    // go to a YUV reader and on to previewFrameListener.
                    if (previewParams.flagOne) {
                        if (eglCore == null) {
                            initGL();
                        }
                        if (surfaceTexture != null) {
                            surfaceTexture.release();
                            surfaceTexture = null;
                        }
                        // A new external texture is made each time, and any older SurfaceTexture
                        // is released first.
                        surfaceTexture = new SurfaceTexture(GlUtils.createExternalTexture());
                        // Detaching lets a consumer attach the texture in its own GL context.
                        surfaceTexture.detachFromGLContext();
                        glThread = null;
                        // The buffer size must match previewSize, because consumers use that same
                        // size from the open camera.
                        surfaceTexture.setDefaultBufferSize(previewSize.x, previewSize.y);
                        notifyTextureReady();
                        Logger.i("CameraV2", "surface texture" + surfaceTexture);
                        previewSurface = new Surface(surfaceTexture);
                    } else {
                        // Any previous preview reader is closed so its surface is not left beside
                        // the new one.
                        if (previewImageReader != null) {
                            previewImageReader.close();
                            previewImageReader = null;
                        }
                        previewImageReader = ImageReader.newInstance(previewSize.x, previewSize.y, ImageFormat.YUV_420_888, 2);
                        previewImageReader.setOnImageAvailableListener(previewFrameListener, handler);
                        previewSurface = previewImageReader.getSurface();
                    }

                    // A new builder drops every setting from the previous session except fps and
                    // the zoom crop, which are set again below.
                    previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                    if (fpsRange != null) {
                        previewRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fpsRange);
                    }

                    // The zoom survives pause and resume because zoomCropRegion is cleared only by
                    // releaseCamera.
                    if (zoomCropRegion != null) {
                        previewRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoomCropRegion);
                    }
                    previewStartTime = SystemClock.elapsedRealtime();

                    previewRequestBuilder.addTarget(previewSurface);
                    // Set before the session exists, so the first results are handled as plain
                    // preview.
                    mState = STATE_PREVIEW;
                    //设置这个session 用于相机的操作，如获取拍照的图片，设置预览的view
                    cameraDevice.createCaptureSession(Arrays.asList(previewSurface, pictureImageReader.getSurface()), new CameraCaptureSession.StateCallback() {

                        @Override
                        public void onConfigured(@NonNull CameraCaptureSession session) {
                            Logger.i("CameraV2", "onConfigured");
                            // The device may have been closed while the session was being
                            // configured; that counts as a configuration failure.
                            if (null == cameraDevice) {
                                resultCode = 2003;
                                previewSemaphore.release();
                                return;
                            }
                            captureSession = session;

                            resultCode = 0;
                            previewSemaphore.release();
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            Logger.i("CameraV2", "onConfigureFailed");
                            EventBus.instance.publisher.publish(EventMessage.obtain(12, 0));
                            resultCode = 2003;
                            previewSemaphore.release();
                        }
                    }, cameraHandler);
                } catch (Exception e) {
                    Logger.e("CameraV2", "camera start preview exception ", e);
                    RemoteLog.w(e);
                    // The zoomListener gets -2 for runtime exceptions and -3 for IO exceptions;
                    // other checked exceptions send nothing.
                    if (zoomListener != null) {
                        //配置失败, 回调surfaceTexture处理
                        if (e instanceof RuntimeException) {
                            zoomListener.onZoomChanged(-2);
                        } else if (e instanceof IOException) {
                            zoomListener.onZoomChanged(-3);
                        }
                    }
                    // Releasing here lets the wait below end, because no session callback will
                    // come.
                    resultCode = 2001;
                    previewSemaphore.release();
                }

                try {
                    Logger.e("CameraV2", "handleStartPreview start");
                    // Waits while holding textureLock until onConfigured or onConfigureFailed runs
                    // on cameraThread.
                    previewSemaphore.acquire();
                } catch (InterruptedException e) {
                    Logger.e("CameraV2", "handleStartPreview exeption");

                } finally {
                    Logger.e("CameraV2", "handleStartPreview finish");

                }
                // Runs while still holding textureLock; the notifyAll inside is allowed because
                // the lock is reentrant.
                onPreviewStarted(previewParams);
            }
        } else {
            // With no device no session is tried, and onPreviewStarted keeps the texture for 2002.
            resultCode = 2002;
            onPreviewStarted(previewParams);
        }

        return 0;
    }

    /**
     * Hands the current surfaceTexture, possibly null, to the registered listener under
     * listenerLock; get may return null, and then nothing is called.
     */
    private void notifyTextureReady() {
        synchronized (listenerLock) {
            Logger.i("CameraV2", "mWFSurfaceTextureChangeListener: " + textureListenerRef);
            if (textureListenerRef != null) {
                CameraBase.TextureListener surfaceTextureChangeListener = textureListenerRef.get();
                Logger.i("CameraV2", "surfaceTextureChangeListener: " + surfaceTextureChangeListener);
                if (surfaceTextureChangeListener != null) {
                    surfaceTextureChangeListener.onTextureReady(surfaceTexture);
                }
            }
        }
    }

    @Override
    public void takePicture(CameraController.FrameCallback callback) {
        Logger.i("CameraV2", "handleTakePicture");
        // The callback must be non-null: this failure path calls it straight away.
        if (pictureSize == null || cameraDevice == null || captureSession == null) {
            callback.onError(new Exception("picture size or camera device == null"));
            return;
        }
        // The callback and flags are set before any request, because results on handler may arrive
        // at once.
        pictureCallback = callback;
        isTakingPicture = true;
        mState = STATE_CAPTURE;
        // With autofocus support a single request carries both the AF trigger and the AE
        // precapture trigger, and previewCaptureCallback takes the still when they settle.
        // Otherwise the torch setting is copied to the builder and the still is taken at once.
        if (supportAutoFocus) {
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            previewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
            // torchOn comes only from setCameraLight(true). It turns into always-flash here, or
            // plain torch on devices without autofocus support.
            if (torchOn) {
                previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
            }
            aeAfStartTime = SystemClock.elapsedRealtime();

            try {
                // A single capture, not repeating, so the preview request keeps running while
                // focus and exposure converge.
                captureSession.capture(previewRequestBuilder.build(), previewCaptureCallback, handler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        } else {
            // The torch values are set on the preview builder so doStillCapture copies them into
            // the still request.
            if (torchOn) {
                previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            }
            doStillCapture();
        }
        // Any earlier timeout is removed first, so only one is pending; the JPEG listener removes
        // it when the picture arrives.
        handler.removeMessages(MessageWhat.TAKE_PICTURE_TIME_OUT);
        handler.sendEmptyMessageDelayed(MessageWhat.TAKE_PICTURE_TIME_OUT, captureTimeoutMs);
    }

    private void startContinuousAf() {
        try {
            // Sets preview state, then runs a repeating request with continuous picture AF and
            // previewCaptureCallback. It needs a session and builder from a successful
            // startPreview.
            mState = STATE_PREVIEW;
            //刷新AF状态给相机设备 android.control.afMode  设置为自动聚焦模式（控制）
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            currentRequest = previewRequestBuilder.build();
            // A null session or builder here throws a runtime exception that this catch does not
            // handle.
            captureSession.setRepeatingRequest(currentRequest,
                    previewCaptureCallback, handler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void resumePreview() {
        // Skipped while a still is in progress, so callers that finish the still must clear
        // isTakingPicture first.
        if (isTakingPicture) {
            Logger.e("CameraV2", "taking picture", new Throwable());
            return;
        }
        if (captureSession == null) {
            Logger.e("CameraV2", "resumePreview session null", new Throwable());
            return;
        }

        try {
            // Both requests come from the same builder, so an AF CANCEL left on it reaches the
            // device before the repeating request starts.
            captureSession.capture(previewRequestBuilder.build(), previewCaptureCallback, handler);
            captureSession.setRepeatingRequest(previewRequestBuilder.build(), previewCaptureCallback, handler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

        // state becomes PREVIEW even when the requests above threw.
        state = CameraState.PREVIEW;
    }

    @Override
    public Object getCamera() {
        // Null when no camera is open.
        return cameraToken;
    }

    /**
     * fill camera info
     *
     * @return CameraInfo
     */
    private CameraInfo buildCameraInfo() {
        CameraInfo info = null;
        // Null when no camera is open; the fields below copy this controller's current values.
        if (cameraToken != null) {
            info = new CameraInfo();
            info.fullScreen = isFront();
            info.previewSize = previewSize;
            info.pictureSize = pictureSize;
            info.autoFlash = flashAvailable;
            // continuousFocus is true whenever a picture size is set.
            info.continuousFocus = hasPictureSize();
            info.rotation = displayOrientation;
        }
        return info;
    }

    private boolean hasPictureSize() {
        return pictureSize != null;
    }

    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void onTakePictureTimeout() {
        // Acts only while a picture is still pending; once the JPEG has arrived pictureCallback is
        // null and this does nothing.
        if (pictureCallback != null) {
            // isTakingPicture is cleared before resumePreview, whose guard would otherwise skip
            // the restart.
            isTakingPicture = false;
            resumePreview();
            pictureCallback.onError(new Exception("take picture time out"));
            pictureCallback = null;
            mState = STATE_PREVIEW;
        }
    }

    private static Range<Integer> chooseFpsRange(int previewFps, Range<Integer>[] fpsRanges) {
        // Among ranges whose lower bound is at most previewFps, the one with the highest lower
        // bound wins. Ranges 15-15, 15-30, 24-30 and 30-30 with previewFps 25 give 24-30. Ties
        // keep the first seen, so 15-15 beats a later 15-30, and previewFps 10 gives null.
        if (fpsRanges == null || fpsRanges.length <= 0) {
            return null;
        }

        Range<Integer> fpsrange = null;
        // A lower bound equal to previewFps also qualifies, so previewFps 30 picks 30-30 from the
        // list above.
        for (Range<Integer> r : fpsRanges) {
            Logger.d("CameraV2", "supportPreviewFrameRate, rate: " + r);
            if (r.getLower() <= previewFps) {
                if (fpsrange == null || r.getLower() > fpsrange.getLower()) {
                    fpsrange = r;
                }
            }
        }
        return fpsrange;

    }

    private void doStillCapture() {
        Logger.e("CameraV2", "come into doStillCapture");

        Integer current_flash = previewRequestBuilder.get(CaptureRequest.FLASH_MODE);
        try {
            // The still request targets only the JPEG reader surface, so no preview frames are
            // produced while it runs.
            CaptureRequest.Builder captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            captureRequestBuilder.addTarget(pictureImageReader.getSurface());

            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);

            CaptureCallback capture_callback = new CameraCaptureSession.CaptureCallback() {
                // Completion runs on handler. Any AF trigger left at START is cancelled, so
                // the resumed preview does not retrigger focus.
                @Override
                public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
                    if (previewRequestBuilder != null) {
                        Integer afTrigger = previewRequestBuilder.get(CaptureRequest.CONTROL_AF_TRIGGER);
                        if (afTrigger != null && afTrigger == CaptureRequest.CONTROL_AF_TRIGGER_START) {
                            Logger.i("CameraV2", "need cancel af trigger");
                            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
                        }
                    }
                    Logger.e("CameraV2", "doStillCapture callback come");
                    isTakingPicture = false;
                    resumePreview();
                }
            };
            // The repeating preview is stopped before the still and restarted by the completion
            // callback through resumePreview.
            captureSession.stopRepeating();
            state = CameraState.PAUSE;

            Integer current_ae_state = previewRequestBuilder.get(CaptureRequest.CONTROL_AE_MODE);
            // Always-flash on the preview becomes auto-flash on the still. AE on with the torch
            // keeps the torch, and every other case uses the template's AE settings.
            if (current_ae_state != null && current_ae_state == CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH) {
                captureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
            } else if (current_ae_state != null && current_ae_state == CaptureRequest.CONTROL_AE_MODE_ON) {
                current_flash = previewRequestBuilder.get(CaptureRequest.FLASH_MODE);

                if (current_flash != null && current_flash == CaptureRequest.FLASH_MODE_TORCH) {
                    captureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                    captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                }
            }
            // The still uses the same zoom crop as the preview, so the picture matches the zoom
            // shown.
            if (zoomCropRegion != null) {
                captureRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoomCropRegion);
            }
            // Results go to capture_callback on handler, not to previewCaptureCallback.
            captureSession.capture(captureRequestBuilder.build(), capture_callback, handler);
        } catch (Exception e) {
            Logger.e("CameraV2", "doStillCapture get exception", e.getMessage());
            // A failure is reported to a waiting callback right away rather than at the timeout.
            if (pictureCallback != null) {
                pictureCallback.onError(e);
                pictureCallback = null;
            }
        }

        // Reset whether or not the capture was sent, so the capture branch of
        // previewCaptureCallback starts at most one still per takePicture.
        mState = STATE_PREVIEW;
    }

    public static final class SingletonHolder {
        /**
         * Class initialization runs the private constructor once, on first access, and that also
         * starts both handler threads.
         */
        public static final CameraV2Controller INSTANCE = new CameraV2Controller();
    }
}
