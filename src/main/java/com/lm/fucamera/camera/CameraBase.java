/*
 * Wraps the legacy android.hardware.Camera API behind one Handler: most public requests are packed
 * into a Message and posted, and CameraHandler runs each on the handler's looper by calling a
 * hook, mostly abstract and filled in by subclasses, so requests run one at a time in posting
 * order. The public request methods dereference handler, so it must be set before they are called.
 * Cross-thread state is volatile (state, generation, errorCount, resultCode) or locked:
 * textureLock for the SurfaceTexture and its GL thread, listenerLock for the texture listener, the
 * static releaseLock for the release listener.
 */
package com.lm.fucamera.camera;

import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lm.camerabase.config.AppContext;
import com.lm.camerabase.egl.Egl10Core;
import com.lm.camerabase.egl.Egl14Core;
import com.lm.camerabase.egl.EglCore;
import com.lm.camerabase.egl.OffscreenEglSurfaceHolder;
import com.lm.camerabase.event2.EventBus;
import com.lm.camerabase.event2.EventMessage;
import com.lm.camerabase.utils.GlUtils;
import com.lm.camerabase.utils.Logger;
import com.lm.camerabase.utils.RemoteLog;
import com.lm.fucamera.permission.PermissionChecker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A Thin proxy over Android Camera API.
 */
public abstract class CameraBase extends CameraController {

    /**
     * Payload for START_PREVIEW and the second slot of OPEN_CAMERA_WITH_CALLBACK. The constructor
     * takes its arguments as (flagOne, marker, flagTwo), not in field order. Both requests built
     * in this class pass sDebugLog for both flags and a null marker.
     */
    protected static final class PreviewParams {
        boolean flagOne;
        boolean flagTwo;
        StateMarker marker;

        PreviewParams(boolean one, StateMarker stateMarker, boolean two) {
            this.flagOne = one;
            this.marker = stateMarker;
            this.flagTwo = two;
        }
    }

    public interface TextureListener {
        void onTextureReady(SurfaceTexture textureView);
    }

    /**
     * Invoked by handleRelease on the handler thread while releaseLock is held, so a
     * setReleaseListener call on any instance waits until it returns.
     */
    public interface ReleaseListener {
        void onReleased(CameraController camera);
    }
    
    public interface PreviewCallback {
        void onPreviewFrame(byte[] data);
    }

    private static final String TAG = "CameraBase";

    /**
     * Static, so every CameraBase instance shares it: one instance's release callback holds up
     * setReleaseListener on all the others.
     */
    private final static Object releaseLock = new Object();

    protected PreviewCallback previewCallback;
    /**
     * The size pickMatchingSize matches against; while it is null, pickMatchingSize returns null.
     */
    protected Point targetSize;
    protected CameraParameters cameraParameters;
    /**
     * 相机ID
     */
    protected int cameraId = 0;
    /**
     * 操作线程
     */
    protected Thread glThread;
    /**
     * 操作句柄
     */
    protected Handler handler;
    /**
     * 相机状态
     */
    protected volatile CameraState state = CameraState.UNOPEN;
    /**
     * GL离屏渲染表面
     */
    protected EglCore eglCore;
    protected OffscreenEglSurfaceHolder offscreenHolder;
    /**
     * Counted by countPreviewFrame, which wraps it back to 0 each time it reaches 10.
     */
    protected int noCallbackCount;
    protected volatile int generation = 0;
    /**
     * The lock that isPreviewState takes while reading state.
     */
    protected final Object stateLock = new Object();
    protected boolean pendingFlag = false;
    protected boolean resumeFlag = false;
    protected Object parameterLock = new Object();
    protected boolean zslPending = false;
    protected long autoFocusTimeout = 300;
    /**
     * 摄像头方向(前置/后置)
     */
    protected boolean frontCamera;
    /**
     * Guards surfaceTexture and glThread. It is also the monitor awaitSurfaceTexture waits on, so
     * code that sets surfaceTexture must call notifyAll on it while holding it, or waiters stay
     * blocked.
     */
    protected Object textureLock = new Object();
    protected SurfaceTexture surfaceTexture;
    protected Object listenerLock = new Object();
    /**
     * Held weakly, so a listener that nothing else references can be collected, and the reference
     * then yields null. It is replaced under listenerLock.
     */
    protected WeakReference<TextureListener> textureListenerRef = null;
    protected ReleaseListener releaseListener = null;
    protected boolean openRequested;
    protected ZoomListener zoomListener;

    protected Point pendingSize;
    protected volatile int errorCount = 0;
    protected long startTime;
    /**
     * Set by releaseSurfaceTexture and checked by awaitSurfaceTexture, so a waiter can leave its
     * loop once the texture is released. Nothing in this class resets it.
     */
    protected boolean mQuit = false;

    protected Point previewSize;
    protected Point pictureSize;
    /** 0 after a successful open or preview start, else the failure code */
    protected volatile int resultCode = 0;
    protected int reInitCount;
    protected long previewStartTime;
    protected int displayOrientation;

    /**
     * Runs every posted request on the looper passed in. The switch maps each MessageWhat code to
     * one hook and casts msg.obj to the type that hook expects.
     */
    final class CameraHandler extends Handler {
        public CameraHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            // Enter and leave lines are skipped for TEXTURE_RECLAIM, which updateTexImage posts on
            // every texture refresh, so those repeated messages add no log lines.
            if (MessageWhat.TEXTURE_RECLAIM != msg.what)
                Logger.info(TAG, "handleMessage what: " + msg.what + ", obj: " + msg.obj + " enter");
            // A code with no case here is ignored apart from the log lines.
            switch (msg.what) {
                case MessageWhat.OPEN_CAMERA:
                    Logger.info(TAG, "rev msg MSG_OPEN_CAMERA");
                    openCamera(msg.obj);
                    break;
                case MessageWhat.AUTO_FOCUS:
                    Logger.info(TAG, "rev msg MSG_AUTO_FOCUS");
                    Object[] args1 = (Object[]) msg.obj;
                    // The slots are x, y, width and height as Integer, then three Booleans. The
                    // ints widen to startAutoFocus's float parameters. setPreviewSize posts this
                    // array with the flags false, true, false.
                    startAutoFocus(((Integer) args1[0]).intValue(), ((Integer) args1[1]).intValue(), ((Integer) args1[2]).intValue(), ((Integer) args1[3]).intValue(), ((Boolean) args1[4]).booleanValue(), ((Boolean) args1[5]).booleanValue(), ((Boolean) args1[6]).booleanValue());
                    break;
                case MessageWhat.SWITCH_CAMERA:
                    Logger.info(TAG, "rev msg MSG_SWITCH_CAMERA");
                    Logger.info(TAG, "rev msg MSG_OPEN_CAMERA");
                    // Handled exactly like OPEN_CAMERA: the same payload is passed through to
                    // openCamera.
                    openCamera(msg.obj);
                    break;
                case MessageWhat.START_PREVIEW:
                    startPreview((PreviewParams) msg.obj);
                    break;
                case MessageWhat.RELEASE:
                    handleRelease();
                    break;
                case MessageWhat.TAKE_PICTURE:
                    takePicture((FrameCallback) msg.obj);
                    break;
                case MessageWhat.STOP_PREVIEW:
                    pausePreview();
                    break;
                case MessageWhat.SET_PARAMTER:
                    handleSetParameter(msg.obj);
                    break;
                case MessageWhat.OPEN_CAMERA_WITH_CALLBACK:
                    Logger.info(TAG, "rev msg MSG_OPEN_CAMERA_WITH_CALLBACK");
                    Object[] args2 = (Object[]) msg.obj;
                    // The array order is [parameters, preview params, callback]. takePicture()
                    // posts null in the first and last slots.
                    openCameraWithCallback((CameraParameters) args2[0], (PreviewParams) args2[1], (OpenCallback) args2[2]);
                    break;
                case MessageWhat.TEXTURE_RECLAIM:
                    updateSurfaceTexture();
                    break;
                case MessageWhat.START_FACEDETECTION:
                    Logger.info(TAG, "rev msg MSG_START_FACEDETECTION");
                    startFaceDetection();
                    break;
                case MessageWhat.STOP_FACEDETECTION:
                    Logger.info(TAG, "rev msg MSG_STOP_FACEDETECTION");
                    stopFaceDetection();
                    break;
                case MessageWhat.SET_AUTOFLASH:
                    setAutoFlash(((Boolean) msg.obj).booleanValue());
                    break;
                case MessageWhat.SWITCH_LIGHT:
                    Logger.info(TAG, "rev msg SWITCH_LIGHT");
                    switchLight(((Boolean) msg.obj).booleanValue());
                    break;
                case MessageWhat.SET_CAMERA_LIGHT:
                    Logger.info(TAG, "rev msg MSG_SET_CAMERA_LIGHT");
                    setCameraLight(((Boolean) msg.obj).booleanValue());
                    break;
                case MessageWhat.SET_WHITEBALANCE:
                    // Reuses args1 for the [Boolean, String] pair that setMode posts. The Boolean
                    // unboxes into setWhiteBalance's first parameter.
                    args1 = (Object[]) msg.obj;
                    setWhiteBalance((Boolean) args1[0], (String) args1[1]);
                    break;
                case MessageWhat.SET_PREVIEWCALLBACK:
                    applyPreviewCallback((PreviewCallback) msg.obj);
                    break;
                case MessageWhat.TAKE_PICTURE_TIME_OUT:
                    onTakePictureTimeout();
                    break;
                case MessageWhat.SET_ZOOM_LISTENER:
                    applyZoomListener((ZoomListener) msg.obj);
                    break;
            }
            if (MessageWhat.TEXTURE_RECLAIM != msg.what)
                Logger.info(TAG, "handleMessage what: " + msg.what + " leave");
        }
    }

    /**
     * Only posts. SurfaceTexture.updateTexImage runs later in updateSurfaceTexture on the handler
     * thread.
     */
    public final void updateTexImage() {
        handler.sendEmptyMessage(MessageWhat.TEXTURE_RECLAIM);
    }

    /**
     * Posted rather than assigned, so the change is ordered with other queued requests, such as a
     * pending release that clears zoomListener.
     */
    public final void setZoomListener(ZoomListener listener) {
        handler.obtainMessage(MessageWhat.SET_ZOOM_LISTENER, listener).sendToTarget();
    }

    protected final void applyZoomListener(ZoomListener listener) {
        zoomListener = listener;
    }

    /**
     * Assigned directly under listenerLock rather than through the handler. Each call wraps the
     * listener in a new WeakReference.
     */
    public final void setTextureListener(TextureListener listener) {
        synchronized (listenerLock) {
            textureListenerRef = new WeakReference<>(listener);
        }
    }

    @Override
    public final void setReleaseListener(ReleaseListener listener) {
        synchronized (releaseLock) {
            this.releaseListener = listener;
        }
    }

    @Override
    public final void open(CameraParameters camera, OpenCallback callback) {
        // 上报打开相机事件
        EventBus.instance.publisher.publish(EventMessage.obtain(4, 0));
        // Set on the caller's thread before the open request is queued, so it is already true
        // while the request waits.
        openRequested = true;
        Logger.info(TAG, "send msg to do open");
        // openCamera receives this two-element array [parameters, callback] as its Object
        // argument.
        handler.obtainMessage(MessageWhat.OPEN_CAMERA, new Object[]{camera, callback}).sendToTarget();
    }

    /**
     * Logs and remotely reports a failed open. The message adds the CAMERA permission check result
     * and whether device policy allows the camera. The raw permission check value is returned to
     * the caller.
     */
    protected static int reportOpenFailure() {
        // 尝试打开相机失败
        int checkPermission = PermissionChecker.checkPermission(AppContext.mContext, "android.permission.CAMERA");
        StringBuilder builder = new StringBuilder("open camera failed!");
        builder.append(" and permission=");
        if (0 == checkPermission) {
            builder.append("PERMISSION_DENIED");
        } else {
            builder.append("PERMISSION_GRANTED");
        }
        builder.append(" dpm camera enabled = ");
        DevicePolicyManager policy = (DevicePolicyManager) AppContext.mContext.getSystemService(Service.DEVICE_POLICY_SERVICE);
        // A missing DevicePolicyManager is reported as camera enabled. getCameraDisabled(null)
        // checks across all active admins.
        builder.append(policy != null ? !policy.getCameraDisabled(null) : true);

        String message = builder.toString();
        Logger.error(TAG, message);

        RemoteLog.w(new Exception(message));
        return checkPermission;
    }

    @Override
    public final void setMode(boolean preview, String name) {
        handler.obtainMessage(MessageWhat.SET_WHITEBALANCE, new Object[]{preview, name}).sendToTarget();
    }
    
    @Override
    public final void setParameter(String key, Object value) {
        handler.obtainMessage(MessageWhat.SET_PARAMTER, new Object[]{key, value}).sendToTarget();
    }

    @Override
    public final void setPreviewSize(Point point, int width, int height) {
        // 丢弃之前未处理的对焦消息
        handler.removeMessages(MessageWhat.AUTO_FOCUS);
        // Seven slots in the order CameraHandler unpacks them: point x and y, width, height, then
        // the flags false, true, false.
        Object[] msg = new Object[]{
                        Integer.valueOf(point.x), Integer.valueOf(point.y),
                        Integer.valueOf(width), Integer.valueOf(height),
                        Boolean.FALSE, Boolean.TRUE, Boolean.FALSE
        };
        handler.obtainMessage(MessageWhat.AUTO_FOCUS, msg).sendToTarget();
    }

    @Override
    public final boolean isFront() {
        return frontCamera;
    }

    @Override
    public final void setMirror(boolean flags) {
        handler.obtainMessage(MessageWhat.SWITCH_LIGHT, Boolean.valueOf(flags)).sendToTarget();
    }

    @Override
    public final void setFlashOn(boolean on) {
        handler.obtainMessage(MessageWhat.SET_CAMERA_LIGHT, Boolean.valueOf(on)).sendToTarget();
    }

    protected abstract int startPreview(PreviewParams params);

    protected abstract void startAutoFocus(float x, float y, int width, int height, boolean firstFlag, boolean secondFlag, boolean thirdFlag);

    protected abstract void openCameraWithCallback(CameraParameters parameters, PreviewParams params, OpenCallback callback);

    protected abstract void openCamera(Object args);

    protected abstract void handleSetParameter(Object args);

    /**
     * The default does nothing. CameraHandler calls it on the handler thread when
     * TAKE_PICTURE_TIME_OUT arrives, and subclasses may override it.
     */
    public void onTakePictureTimeout() {

    }

    public abstract Object getCamera();

    protected abstract void startFaceDetection();

    protected abstract void stopFaceDetection();

    protected abstract void pausePreview();

    public abstract long getZslBurstPhase();

    protected abstract void takePicture(FrameCallback callback);

    protected abstract void setAutoFlash(boolean enable);

    protected abstract void setCameraLight(boolean enable);

    protected abstract void switchLight(boolean enable);

    protected abstract void setWhiteBalance(boolean enable, String name);

    /**
     * With noParametersUpdate false, the preview callback and zoom listener are dropped as well.
     * In either case state returns to UNOPEN.
     */
    protected void releaseCamera(boolean noParametersUpdate) {
        if (!noParametersUpdate) {
            previewCallback = null;
            zoomListener = null;
        }
        state = CameraState.UNOPEN;
    }

    public final void release() {
        // Drops any release still queued, so back-to-back calls made before the first is handled
        // run handleRelease once, not once per call.
        handler.removeMessages(MessageWhat.RELEASE);
        handler.obtainMessage(MessageWhat.RELEASE).sendToTarget();
    }

    /**
     * Runs on the handler thread. It resets state and clears callbacks through
     * releaseCamera(false). It then notifies the release listener while holding releaseLock, so
     * setReleaseListener cannot swap the listener mid-call.
     */
    protected final void handleRelease() {
        Logger.info(TAG, "call release by outside");
        state = CameraState.UNOPEN;
        releaseCamera(false);
        synchronized (releaseLock) {
            if (releaseListener != null) {
                releaseListener.onReleased(this);
            }
        }
    }

    @Override
    public final void stopPreview() {
        handler.obtainMessage(MessageWhat.STOP_PREVIEW).sendToTarget();
    }

    public final void setPreviewCallback(PreviewCallback callback) {
        handler.obtainMessage(MessageWhat.SET_PREVIEWCALLBACK, callback).sendToTarget();
    }

    protected final void applyPreviewCallback(PreviewCallback callback) {
        previewCallback = callback;
    }

    @Override
    public final void startPreview() {
        // startPreview receives this object unchanged: both flags are sDebugLog and the marker is
        // null.
        PreviewParams params = new PreviewParams(sDebugLog, null, sDebugLog);
        handler.obtainMessage(MessageWhat.START_PREVIEW, params).sendToTarget();
    }

    @Override
    public final void takePicture() {
        PreviewParams params = new PreviewParams(sDebugLog, null, sDebugLog);
        // Reaches openCameraWithCallback with null parameters and a null callback, so that hook
        // has to accept both being null on this path.
        handler.obtainMessage(MessageWhat.OPEN_CAMERA_WITH_CALLBACK, new Object[]{null, params, null}).sendToTarget();
    }

    /**
     * Does nothing before a SurfaceTexture exists or after releaseSurfaceTexture has cleared it.
     */
    protected final void updateSurfaceTexture() {
        if (surfaceTexture != null) {
            surfaceTexture.updateTexImage();
        }
    }

    @Override
    public final int getCameraId() {
        return cameraId;
    }

    public long getAutoFocusTimeout() {
        return autoFocusTimeout;
    }

    public final Point getTargetSize() {
        return this.targetSize;
    }

    /** The open camera's preview size (its NV21 frames are this size, unrotated). */
    public final Point getPreviewSize() {
        return this.previewSize;
    }

    /**
     * A delay of 0 still queues the message behind any requests already waiting, so the capture
     * runs after them.
     */
    public final void takePictureDelayed(FrameCallback cb) {
        Message msg = handler.obtainMessage(MessageWhat.TAKE_PICTURE, cb);
        handler.sendMessageDelayed(msg, 0);
        Logger.info(TAG, "takePicture delay: " + 0 + ", zslSupport: " + isPreviewing());
    }

    /**
     * The first thread to call while a SurfaceTexture exists becomes glThread and attaches the
     * texture to its current GL context. Later calls from that thread return the texture as is.
     * Calls from any other thread get null, and so does any call when no texture exists.
     */
    public SurfaceTexture getSurfaceTexture(int textureId) {
        synchronized (textureLock) {
            if (surfaceTexture != null) {
                if (glThread == null) {
                    glThread = Thread.currentThread();
                    // -1 asks GlUtils for a new external texture instead of a caller-supplied id.
                    if (textureId == -1) {
                        textureId = GlUtils.createExternalTexture();
                    }
                    surfaceTexture.attachToGLContext(textureId);
                } else if (glThread != Thread.currentThread()) {
                    return null;
                }
            }
            return surfaceTexture;
        }
    }

    /**
     * Blocks until a SurfaceTexture is present or mQuit is set, then returns the field. The result
     * is null if the wait ended through mQuit.
     */
    public final SurfaceTexture awaitSurfaceTexture() {
        Logger.info(TAG, "getSurfaceTextureSync enter");
        synchronized (textureLock) {
            while (surfaceTexture == null && !mQuit) {
                try {
                    Logger.info(TAG, "getSurfaceTextureSync wait");
                    textureLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Logger.info(TAG, "getSurfaceTextureSync leave");
            return surfaceTexture;
        }
    }

    /**
     * Acts only when a texture exists. It releases the texture and clears glThread, so a later
     * texture is attached afresh by the next getSurfaceTexture caller. It also sets mQuit.
     */
    public final void releaseSurfaceTexture() {
        synchronized (textureLock) {
            if (surfaceTexture != null) {
                surfaceTexture.release();
                glThread = null;
                surfaceTexture = null;
                mQuit = true;
            }
        }
    }

    /**
     * Creates the EGL core and an offscreen surface once, then makes that surface current on the
     * calling thread. It must therefore run on the thread that will issue GL calls. Repeat calls
     * do nothing.
     */
    protected final void initGL() {
        // 初始化离屏渲染设备
        if (eglCore == null) {
            // API 17 and above use the EGL14-based core; older versions fall back to EGL10.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                eglCore = new Egl14Core(null);
            } else {
                eglCore = new Egl10Core();
            }
            offscreenHolder = new OffscreenEglSurfaceHolder(eglCore);
            offscreenHolder.makeCurrent();
        }
    }

    /**
     * Logs an error on every tenth call: calls one to nine only count, and the tenth logs and
     * resets the count to 0.
     */
    protected final void countPreviewFrame() {
        noCallbackCount++;
        if (noCallbackCount >= 10) {
            Logger.error(TAG, "onPreviewFrame come, but not preview callback");
            noCallbackCount = 0;
        }
    }

    /**
     * True while the camera delivers its preview to a SurfaceTexture, the GPU path that the image
     * providers draw from.
     */
    public final boolean isGpuSupported() {
        synchronized (textureLock) {
            return surfaceTexture != null;
        }
    }

    public final boolean isPreviewState() {
        synchronized (stateLock) {
            return CameraState.PREVIEW == state;
        }
    }

    /**
     * Returns the smallest size with targetSize's aspect ratio whose width is strictly larger.
     * Returns null when targetSize or sizes is null, or when nothing qualifies.
     */
    final Point pickMatchingSize(List<Point> sizes) {
        if (targetSize == null || sizes == null) {
            return null;
        }
        // 根据宽高比例选择合适的预览图像大小
        List<Point> candidates = new ArrayList<>();
        for (Point size : sizes) {
            // Cross-multiplying compares ratios without division. For target 1280x720, size
            // 1920x1080 gives 1280*1080 = 720*1920 = 1382400, so it stays. Size 640x480 gives
            // 614400 against 460800, so it is dropped.
            if (targetSize.x * size.y == targetSize.y * size.x) {
                candidates.add(size);
            }
        }
        Collections.sort(candidates, new Comparator<Point>() {
            @Override
            public final int compare(Point p1, Point p2) {
                // Areas are computed in long so large sizes cannot overflow int, and signum turns
                // the difference into a valid compare result. Ascending order puts the smallest
                // area first.
                return Long.signum(((long) p1.x * p1.y) - ((long) p2.x * p2.y));
            }
        });
        for (Point size : candidates) {
            // The comparison is strictly greater, so a size equal to a 1280x720 target is skipped
            // for the next larger one.
            if (size.x > targetSize.x) {
                return size;
            }
        }
        return null;
    }

    protected static int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /**
     * max is checked first: clamp(150, 0, 100) gives 100 and clamp(-5, 0, 100) gives 0. If min
     * exceeds max, values above max still return max.
     */
    protected static int clamp(int value, int min, int max) {
        if (value > max) {
            return max;
        }
        if (value < min) {
            return min;
        }
        return value;
    }

    /**
     * Codes for Message.what. CameraHandler switches on them, so each must stay distinct from the
     * others.
     */
    protected static abstract interface MessageWhat {
        public static final int AUTO_FOCUS = 3;
        public static final int OPEN_CAMERA = 1;
        public static final int RELEASE = 6;
        public static final int SET_AUTOFLASH = 19;
        public static final int SET_CAMERA_LIGHT = 21;
        public static final int SET_PARAMTER = 16;
        public static final int SET_PREVIEWCALLBACK = 25;
        public static final int SET_WHITEBALANCE = 9;
        public static final int START_FACEDETECTION = 17;
        public static final int START_PREVIEW = 5;
        public static final int STOP_FACEDETECTION = 18;
        public static final int STOP_PREVIEW = 8;
        public static final int SWITCH_CAMERA = 2;
        public static final int SWITCH_LIGHT = 20;
        public static final int TAKE_PICTURE = 7;
        public static final int TAKE_PICTURE_TIME_OUT = 24;
        public static final int TEXTURE_RECLAIM = 23;
        public static final int OPEN_CAMERA_WITH_CALLBACK = 22;
        public static final int SET_ZOOM_LISTENER = 32;
    }

    /**
     * UNOPEN is the starting value and the value that releaseCamera and handleRelease restore.
     * isPreviewState tests for PREVIEW.
     */
    enum CameraState {
        UNOPEN, OPENING, OPENED, PAUSE, PREVIEW;
    }
}
