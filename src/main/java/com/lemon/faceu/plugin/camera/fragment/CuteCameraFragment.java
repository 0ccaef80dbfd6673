/*
 * Runs a camera preview screen. It builds and binds a GL camera view, opens and switches the
 * camera, and feeds effect selections and engine status into the renderer and the tip overlay.
 * When an open fails it falls back to permission requests and a guide. The constructor wires the
 * listeners and starts engine setup on a pool thread; that task later hands engineHandle to the
 * bottom bar and the renderer. onCreate and onViewReady register listeners, and onDestroy and
 * onDestroyView remove them. onFragmentVisible starts or restarts the camera, while onPause and
 * onStop stop and release it. View changes are posted to mUiHandler on the main looper, so they
 * run on the main thread whatever thread a callback came from.
 */
package com.lemon.faceu.plugin.camera.fragment;

import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.sollanor.fuport.AppBridge;
import com.sollanor.fuport.common.CallbackHolder;
import com.sollanor.fuport.common.appstate.ActivityTracker;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.appstate.UserInfo;
import com.sollanor.fuport.common.bitmap.GlobalConfig;
import com.sollanor.fuport.common.bitmap.ScreenInfo;
import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.sollanor.fuport.common.effectstg.EffectItem;
import com.sollanor.fuport.common.effectstg.EffectStgManager;
import com.sollanor.fuport.common.effectstg.EffectUtils;
import com.sollanor.fuport.common.events.DeviceUpdateEvent;
import com.sollanor.fuport.common.events.EffectSelectEvent;
import com.sollanor.fuport.common.events.OriginalEvent;
import com.sollanor.fuport.common.events.OriginalEventVariant;
import com.sollanor.fuport.common.events.ShowAdjustBarEvent;
import com.sollanor.fuport.common.events.ShowTipsEvent;
import com.sollanor.fuport.common.helper.AppForegroundHelper;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.compatibility.CompatibilityHelper;
import com.sollanor.fuport.core.camera.view.CameraFocusView;
import com.sollanor.fuport.compatibility.SvrDeviceInfo;
import com.sollanor.fuport.compatibility.update.CompatibilityUpdater;
import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.sollanor.fuport.libcamera.R;
import com.sollanor.fuport.libpermission_tips.PermissionGuideActivity;
import com.sollanor.fuport.libpermission_tips.PermissionGuideUtils;
import com.sollanor.fuport.performance.AppLaunchMonitor;
import com.sollanor.fuport.performance.CameraMonitor;
import com.sollanor.fuport.performance.DeviceInfoMonitor;
import com.sollanor.fuport.performance.PerformanceMonitor;
import com.sollanor.fuport.performance.NullMonitorK;
import com.sollanor.fuport.performance.NullMonitorI;
import com.sollanor.fuport.performance.NullMonitorJ;
import com.sollanor.fuport.performance.metrics.CameraMetrics;
import com.sollanor.fuport.uimodule.activity.DecorateFragment;
import com.sollanor.fuport.uimodule.activity.UiFragment;
import com.sollanor.fuport.uimodule.view.AbsFullScreenLayout;
import com.bytedance.apm.ApmAgent;
import com.lemon.faceu.openglfilter.gpuimage.config.SectionInfo;
import com.lemon.faceu.openglfilter.gpuimage.distortion.DistortionFilter;
import com.lemon.faceu.plugin.camera.core.EffectBottomBar;
import com.lemon.faceu.plugin.camera.core.HqCaptureHandler;
import com.lemon.faceu.plugin.camera.core.LoginGuideDialog;
import com.lemon.faceu.plugin.camera.fps.CameraPerformanceListener;
import com.lemon.faceu.plugin.camera.focus.CameraFocusHelper;
import com.lemon.faceu.plugin.camera.fps.FpsReporter;
import com.lemon.faceu.plugin.camera.hqcapture.HqTakePictureHelper;
import com.lemon.faceu.plugin.camera.middleware.EffectCallbackHolder;
import com.lemon.faceu.plugin.camera.middleware.EffectStateCache;
import com.lemon.faceu.plugin.camera.middleware.EffectStatus;
import com.lemon.faceu.plugin.camera.middleware.EffectStatusListener;
import com.lemon.faceu.plugin.camera.middleware.EffectTranslator;
import com.lemon.faceu.plugin.camera.middleware.MiddlewareJni;
import com.lemon.faceu.plugin.camera.misc.CameraConfig;
import com.lemon.faceu.plugin.camera.misc.FaceView;
import com.lemon.faceu.plugin.camera.misc.GestureBgLayout;
import com.lemon.faceu.plugin.camera.toucheffect.TouchableEffectBgLayout;
import com.lemon.faceu.plugin.camera.view.CameraViewHelper;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.ltcommon.util.AppLifecycle;
import com.lemon.pieffect.EffectEngineWrapper;
import com.lm.camerabase.common.CameraBaseEnv;
import com.lm.camerabase.detect.OrientationTracker;
import com.lm.components.permission.PermissionChecker;
import com.lm.components.permission.PermissionRequest;
import com.lm.components.permission.callback.PermissionCallback;
import com.lm.components.permission.callback.PermissionListener;
import com.lm.components.permission.callback.PermissionSet;
import com.lm.components.thread.TimedHandler;
import com.lm.components.thread.event.Event;
import com.lm.components.thread.event.EventListener;
import com.lm.components.thread.event.EventBus;
import com.lm.components.thread.task.TaskRunner;
import com.lm.components.thread.thread.TaskType;
import com.lm.components.threadpool.ThreadPools;
import com.lm.components.utils.DisplayUtils;
import com.lm.fucamera.camera.CameraBase;
import com.lm.fucamera.camera.CameraController;
import com.lm.fucamera.camera.CameraParameters;
import com.lm.fucamera.camera.DefaultCameraParameters;
import com.lm.fucamera.display.CameraViewHost;
import com.lm.fucamera.display.FuCameraCore;
import com.lm.fucamera.display.FuGLView;
import com.lm.fucamera.display.IImageProvider;
import com.lm.fucamera.display.RenderCallbacks;
import com.lm.fucamera.tracker.ManagerHolder;
import com.lm.fucamera.session.CameraInfo;
import com.lm.fucamera.session.PreviewController;
import com.lm.faceutil.BeautyHelper;
import com.ss.android.common.applog.TeaAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Implements the engine's tip and white-balance callbacks and the permission callback. The many
 * empty protected hooks at the end do nothing here; subclasses override them to add their own UI.
 */
public class CuteCameraFragment extends DecorateFragment implements EffectTranslator.StateChangedListener, EffectEngineWrapper.OnFixWhiteBalanceListener, EffectEngineWrapper.OnShowTipsListener, PermissionCallback {

    /**
     * Last applied item for each effect type, keyed by type. A new item of the same type replaces
     * the old one. Being static, it is shared by every instance of this fragment in the process.
     */
    protected static LongSparseArray<EffectItem> effectItems = new LongSparseArray<>();
    /**
     * Passed to updateFilterLevelKey on every applyEffect call. It is read on the camera thread,
     * not the main thread.
     */
    public static volatile boolean forceFilterLevel = false;
    /**
     * Native handle from MiddlewareJni.createEngine, written by the pool-thread task in the
     * constructor. It stays 0 until that task reaches its end.
     */
    protected long engineHandle;
    public boolean audioPermissionGuided;
    protected LinearLayout tipsContainer;
    /**
     * Set true when a tips command has showType 1. Section tips and engine tips set it false.
     */
    protected boolean tipsPersistent;
    /**
     * Foreground subscription made by startCamera, which releases the camera when the app leaves
     * the foreground. onDestroy disposes it.
     */
    private Disposable frontRunningDisposable;
    /**
     * While true, onFragmentVisible leaves audio off and clears the flag once. resultCallback also
     * stops before turning audio on.
     */
    protected boolean audioSuppressed;
    /**
     * When set, cameraInitTask builds a new view at this size and turns off keepAspect, instead of
     * using the config size.
     */
    protected Point cachedPreviewSize;
    /**
     * Last container size seen by globalLayoutListener; any change re-runs updateCameraLayout.
     */
    int previewWidth;
    int previewHeight;
    /**
     * Set true right after switchCamera asks for a rebind, and set false by either outcome of that
     * bind.
     */
    public boolean cameraSwitching;
    public OrientationTracker orientationListener;
    /**
     * The GL camera view. initCameraView creates it lazily, and onDestroyView and
     * releaseCamera(true) null it. Posted tasks and camera callbacks null-check it because it can
     * be cleared between scheduling and running.
     */
    public volatile CameraViewHost cameraView;
    public TextView openMouthText;
    protected TextView tipsText;
    protected ImageView openMouthImage;
    protected String tipsMessage;
    protected int tipsCommandType;
    /**
     * One-shot timer whose tick calls hideTips through tipsTimerListener. showTips creates it
     * lazily; onPause cancels it and drops it.
     */
    TimedHandler tipsTimer;
    public AbsFullScreenLayout cameraContainer;
    protected GestureBgLayout emptyBackgroundLayout;
    public TouchableEffectBgLayout touchEffectLayout;
    public FaceView faceView;
    public TextView noFaceText;
    protected ViewGroup mRootView;
    /** Tap-focus marker; subclasses set it when their layout holds one. */
    public CameraFocusView focusView;
    /** Time of the last tap focus; automatic focus waits after it. */
    protected long lastManualFocusTime;
    /**
     * Set by onPause and cleared by onResume; read through isPaused.
     */
    private boolean paused;
    /**
     * Set true when the permission guide is launched for CAMERA; the permission result sets it
     * back to false.
     */
    public boolean cameraPermissionDenied;
    public boolean cameraPermissionRequested;
    protected boolean permissionRequesting;
    private RefreshSurfaceListener refreshSurfaceListener;
    public boolean permissionGuideShown;
    /**
     * Counts failed opens on devices below Android M. The open-failure guide is launched only
     * while the count is 3 or less.
     */
    int initFailCount;
    /**
     * Exposure percentage handed to Internal_Exposure after each successful open; it is 0 unless
     * changed.
     */
    public float exposureLevel;
    /**
     * Holds the shared engine, translator, engine handle and audio-resume task, and is also
     * installed as the camera core's event listener.
     */
    protected final EffectBottomBar cameraEventHandler;
    /**
     * Put into the camera event bus's listener map in onCreate and taken out in onDestroy, both
     * under the bus lock.
     */
    private final CameraPerformanceListener cameraKey;
    /**
     * Latest status list from the engine. releaseCamera(true) copies it into pausedEffectStatuses.
     */
    List<EffectStatus> effectStatuses;
    protected List<EffectStatus> pausedEffectStatuses;
    /**
     * When true and no guide has been shown, a failed open asks for camera permission.
     * onAppVisible sets it again while the camera is not ready.
     */
    boolean needsPermissionCheck;
    protected int cameraFacing;
    /**
     * True while the fragment is invisible; showTips then hides every tip.
     */
    boolean sectionTipsBlocked;
    /**
     * Copied from UiChangeInfo.isFaceEnabled. Together with keepEffectOnReset it decides whether
     * effectRunning is set.
     */
    protected boolean previewEffectActive;
    /**
     * Time at which effectRunning last became true.
     */
    long effectStartTime;
    boolean effectRunning;
    protected boolean isRenderingEffect;
    boolean noFaceDetected;
    public long mEffectId;
    public boolean mIsStoryEffect;
    public boolean mHasFilterSticker;
    public boolean mHasCountDown;
    public boolean mIsNoface;
    /**
     * showTips hides tips while this is false; tipsResetTask sets it back to true.
     */
    boolean tipsAllowed;
    boolean keepEffectOnReset;
    public int mPictureType;
    protected DistortionFilter distortionFilter;
    public boolean touchable;
    protected boolean cameraPermissionBlocked;
    /**
     * Starts true and turns false after a failed open. requestCameraPermission acts only while it
     * is false.
     */
    protected boolean cameraReady;
    public boolean pictureModeEnabled;
    public boolean permissionRequestAllowed;
    /**
     * Set by the first-frame and first-draw events and cleared by onCameraReleased.
     */
    protected boolean firstFrameDrawn;
    /**
     * Detect flags from the last section change. They are appended after the effect flags each
     * time the effect statuses change.
     */
    protected String detectFlags;
    private ResetCameraAllListener resetCameraAllListener;
    private PreviewSizeListener previewSizeListener;
    private ResumeCameraListener resumeCameraListener;
    public volatile long cameraOpenTime;
    private boolean cameraInitialized;
    private TouchableEffectBgLayout.MultiTouchListener multiTouchListener;
    private EventListener adjustBarListener;
    private EffectStatusListener effectStatusListener;
    /**
     * Opens the camera through several steps. It skips the work if the camera is already open,
     * starts the orientation tracker once, and builds the view if needed. It then applies size,
     * listeners, face count and orientation to the core and binds the surface with a request from
     * createCameraRequest. Success loads the exposure effect, starts the preview and reports
     * timing. Failure marks the camera not ready and, on the main thread, may request permission
     * or launch the guide.
     */
    Runnable cameraInitTask;
    GestureBgLayout.GestureCallback touchEffectGestureListener;
    GestureBgLayout.GestureCallback bgGestureListener;
    public IImageProvider.FaceDetectListener faceDetectListener;
    TimedHandler.TimerListener tipsTimerListener;
    Runnable tipsResetTask;
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    ActivityTracker.ForegroundListener appStateListener;
    EventListener firstFrameListener;
    EventListener firstDrawListener;
    private EventListener compatibilityListener;
    private EffectTranslator.StatusListener mStatusListener;
    protected CallbackHolder.ResultCallback resultCallback;
    EventListener tipsEventListener;
    /** The effect panel's selection, as on the decorate page: the stored effect goes to the engine, then to handleEffectChange. */
    final EventListener effectChangeListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            // Events that arrive while the fragment is hidden are dropped, so mEffectId keeps the
            // last choice made while visible.
            if (!isFragmentVisible()) {
                return;
            }
            EffectSelectEvent selectEvent = (EffectSelectEvent) event;
            mEffectId = selectEvent.mEffectId;
            EffectInfo effect = EffectStgManager.getInstance().getEffect(mEffectId);
            // An id with no stored effect applies the default effect through
            // applyEffectToView(null) and skips the translator.
            if (effect == null) {
                applyEffectToView(null);
            } else {
                EffectItem item = new EffectItem();
                item.type = effect.getType();
                item.path = effect.getUnzipPath();
                item.version = effect.getVersion();
                // The item takes the id narrowed to int; the translator gets the full long id.
                item.effectID = (int) effect.getEffectId();
                effectTranslator.setCurrentEffectId(mEffectId, false, effect);
                applyEffect(item);
            }
            // Runs in both branches, so subclasses see every visible selection, including unknown
            // ids.
            handleEffectChange(selectEvent);
        }
    };
    /**
     * Which camera to request. It starts from stored setting 20001 being 1, and is then
     * overwritten from CameraInfo.fullScreen after every successful open or switch.
     */
    protected boolean frontCamera;
    /**
     * Bound to the main looper; every view update from callbacks goes through it.
     */
    public Handler mUiHandler;
    public EffectTranslator effectTranslator;
    /**
     * Taken from AppBridge and shared with cameraEventHandler and frameRenderer, so all three act
     * on the same engine.
     */
    public volatile EffectEngineWrapper effectEngine;
    /**
     * Wraps the effect engine. It applies effects and percentages, holds the translator and
     * effectStatusListener, and receives engineHandle once the engine is set up.
     */
    public LoginGuideDialog frameRenderer;
    public EffectCallbackHolder effectMiddleware;

    public CuteCameraFragment() {
        cameraPermissionDenied = false;
        cameraPermissionRequested = false;
        permissionRequesting = false;
        refreshSurfaceListener = null;
        permissionGuideShown = false;
        initFailCount = 0;
        exposureLevel = 0.0f;
        this.cameraEventHandler = new EffectBottomBar();
        cameraKey = new CameraPerformanceListener();
        effectStatuses = new ArrayList<>();
        pausedEffectStatuses = new ArrayList<>();
        needsPermissionCheck = true;
        cameraFacing = 0;
        sectionTipsBlocked = false;
        previewEffectActive = true;
        effectStartTime = 0L;
        effectRunning = false;
        isRenderingEffect = false;
        noFaceDetected = false;
        mEffectId = GlobalConfig.delayTime;
        mIsStoryEffect = false;
        mHasFilterSticker = false;
        mHasCountDown = false;
        mIsNoface = false;
        tipsAllowed = true;
        keepEffectOnReset = false;
        mPictureType = 0;
        distortionFilter = null;
        touchable = true;
        cameraPermissionBlocked = false;
        // Starting true keeps requestCameraPermission inactive until an open actually fails.
        cameraReady = true;
        pictureModeEnabled = false;
        permissionRequestAllowed = true;
        firstFrameDrawn = false;
        detectFlags = "";
        resetCameraAllListener = null;
        previewSizeListener = null;
        resumeCameraListener = null;
        // Holds the construction time until switchCamera stamps it again.
        cameraOpenTime = System.currentTimeMillis();
        cameraInitialized = false;
        // Forwards raw multi-touch arrays to the engine. The engine is read at call time, not
        // captured here.
        multiTouchListener = new TouchableEffectBgLayout.MultiTouchListener() {
            @Override
            public final void onMultiTouch(int faceNum, int[] ids, int[] actions, float[] x, float[] y, float[] pressure, float[] majorAxis, long timestamp) {
                CuteCameraFragment.this.effectEngine.onMultiTouch(faceNum, ids, actions, x, y, pressure, majorAxis, timestamp);
            }
        };
        // When the adjust bar is shown, moves the no-face hint to the middle of the space above
        // the bar and lifts the tips by half the bar height. For example, a 2000 px screen with a
        // 400 px bar gives the hint 800 and the tips -200. A hide event leaves the last offsets in
        // place.
        adjustBarListener = new EventListener() {
            @Override
            public final void onEvent(Event event) {
                if (noFaceText != null && openMouthText != null && tipsContainer != null) {
                    ShowAdjustBarEvent adjustBarEvent = (ShowAdjustBarEvent) event;
                    boolean visible = adjustBarEvent.isShow;
                    int noFaceTranslation = (ScreenInfo.getDisplayMetrics().heightPixels - adjustBarEvent.barValue) / 2;
                    int trans = adjustBarEvent.barValue / 2;
                    if (visible) {
                        noFaceText.setTranslationY(noFaceTranslation);
                        float tipsTranslation = -trans;
                        openMouthText.setTranslationY(tipsTranslation);
                        tipsContainer.setTranslationY(tipsTranslation);
                    }
                }
            }
        };
        // Handles each new status list in two stages. First it builds the detect flags from
        // enabled effects, calls the hooks, applies filter percentages and schedules FPS reports.
        // Then, on the main thread, it rebuilds EffectStateCache, pushes the detect flags to the
        // core and decides effectRunning.
        effectStatusListener = new EffectStatusListener() {
            @Override
            public final void onEffectStatusesChanged(List<EffectStatus> list) {
                // Joins the detect flags of enabled effects, each followed by "|". For example,
                // "face" and "hand" give "face|hand|".
                StringBuilder flags = new StringBuilder();
                CuteCameraFragment.this.effectStatuses = list;
                FpsReporter.getInstance().reset();
                for (EffectStatus eff : list) {
                    if (!TextUtils.isEmpty(eff.getDetectFlags()) && !eff.isDisable()) {
                        flags.append(eff.getDetectFlags());
                        flags.append("|");
                    }
                    // Only enabled statuses with a nonzero id count as applied effects for hooks,
                    // percentages and FPS reports.
                    if (!eff.isDisable() && eff.getEffectID() != 0) {
                        CuteCameraFragment.this.onEffectEnabled(eff);
                        CuteCameraFragment.this.effectTranslator.setFilterPercentage(CuteCameraFragment.this.effectEngine, eff);
                        FpsReporter reporter = FpsReporter.getInstance();
                        int type = eff.getType();
                        long effectId = eff.getEffectID();
                        // Types with no key in effectIdKeys are not reported. For a keyed type,
                        // pending messages are cleared, the state is set to -1, the id is recorded
                        // under the key and a message is queued for 3000 ms later. Of several
                        // quick changes, only the last one's message remains.
                        String typeKey = FpsReporter.effectIdKeys.get(type);
                        if (!TextUtils.isEmpty(typeKey)) {
                            reporter.handler.removeCallbacksAndMessages(null);
                            reporter.mState = -1;
                            if (typeKey != null) {
                                reporter.params.put(typeKey, effectId);
                            }
                            reporter.handler.sendEmptyMessageDelayed(0, 3000L);
                        }
                    }
                }
                CuteCameraFragment.this.onEffectStatusUpdated();
                CuteCameraFragment.this.mUiHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (list != null) {
                            // The cache gets a copy of the list, and its derived flags are cleared
                            // before being rebuilt from that copy.
                            EffectStateCache.effectStatusList = new ArrayList<>(list);
                            EffectStateCache.effectsLoaded = false;
                            EffectStateCache.innerMutexChanged = false;
                            EffectStateCache.innerMutex = false;
                            // Statuses with a nonzero id are stored by type. Type 4 sets
                            // effectsReady from isMutex, special types set effectsLoaded, and type
                            // 5 sets effectsDirty. Zero-id statuses with version 0 go to
                            // updateInnerMutex.
                            for (EffectStatus status : EffectStateCache.effectStatusList) {
                                if (status.getEffectID() != 0) {
                                    EffectStateCache.statusById.put(status.getType(), status);
                                    if (status.getType() == 4) {
                                        EffectStateCache.effectsReady = status.isMutex();
                                    }
                                    if (EffectUtils.isSpecialType(status.getType())) {
                                        EffectStateCache.effectsLoaded = status.isMutex();
                                    }
                                    if (status.getType() == 5) {
                                        EffectStateCache.effectsDirty = status.isMutex();
                                    }
                                    continue;
                                }
                                if (status.getVersion() == 0) {
                                    EffectStateCache.updateInnerMutex(status);
                                }
                            }
                        }
                        onEffectsLoaded();
                        // The default effect counts as the no-face state, which also hides the
                        // no-face hint.
                        if (mEffectId == EffectInfo.DEFAULT_EFFECT_ID) {
                            setNoFaceState(true);
                        } else {
                            setNoFaceState(false);
                        }
                        // Age and gender detection are added after the effect flags, then
                        // detectFlags from the last section. For example, effect flag "face" with
                        // empty detectFlags gives "face|ability_age|ability_gender|".
                        if (cameraView != null && cameraView.getFuCameraCore() != null) {
                            flags.append("ability_age");
                            flags.append("|");
                            flags.append("ability_gender");
                            flags.append("|");
                            cameraView.getFuCameraCore().setDetectFlags(flags.toString() + detectFlags);
                            cameraView.getFuCameraCore().setOrientation(mPictureType);
                        }
                        // effectRunning becomes true, with effectStartTime stamped, only for a
                        // non-default effect while previewEffectActive is true and
                        // keepEffectOnReset is false. Every other combination sets it false.
                        if (mEffectId == EffectInfo.DEFAULT_EFFECT_ID && !keepEffectOnReset) {
                            effectRunning = false;
                            return;
                        }
                        if (previewEffectActive && !keepEffectOnReset) {
                            effectRunning = true;
                            effectStartTime = System.currentTimeMillis();
                            return;
                        }
                        effectRunning = false;
                    }
                });
            }
        };
        cameraInitTask = new Runnable() {
            @Override
            public final void run() {
                // An already opened camera is left alone, so repeated startCamera calls do not
                // rebind it.
                if (CameraViewHelper.Helper.isCameraOpened(cameraView)) {
                    return;
                }
                // cameraOpenStart is stamped only while it is still 0.
                if (AppLaunchMonitor.cameraOpenStart == 0L) {
                    AppLaunchMonitor.cameraOpenStart = System.currentTimeMillis();
                }
                // The tracker is fetched and started only while the field is null; cameraFacing
                // takes its direction at that moment.
                if (orientationListener == null) {
                    CuteCameraFragment.this.orientationListener = ManagerHolder.getManager(getContext());
                    if (orientationListener != null) {
                        orientationListener.start();
                        cameraFacing = orientationListener.getDirection();
                    }
                }
                // Without an activity the task stops here, before any view is created or bound.
                if (getActivity() == null) {
                    Logger.e("CuteCameraFragment", "init runnable fragment getactivity null");
                    return;
                }
                CameraConfig config = getCameraConfig();
                Point preferredSize = new Point(config.getWidth(), config.getHeight());
                CameraViewHelper.Helper.publishResetEvent();
                // With a cached size, the view is built at that size and keepAspect is turned off
                // before updateSurfaceSize. In both cases the core's maximum size is then set to
                // the config size.
                if (cameraView == null) {
                    if (cachedPreviewSize != null) {
                        initCameraView(CuteCameraFragment.this.cachedPreviewSize);
                        FuCameraCore fuc = cameraView.getFuCameraCore();
                        fuc.keepAspect = false;
                        fuc.updateSurfaceSize();
                    } else {
                        initCameraView(preferredSize);
                    }
                    cameraView.getFuCameraCore().setMaxSize(preferredSize.x, preferredSize.y);
                }
                // Sends command 3 to the renderer of any existing controller before the rebind.
                PreviewController previewController = CameraViewHelper.Helper.getController(cameraView);
                if (previewController != null) {
                    previewController.renderer.queueCommand(3, null);
                }
                // Re-applied even when the view already existed, so a reused view gets a new
                // capture handler, the event listener and a face count of 0.
                cameraView.getFuCameraCore().setMaxSize(preferredSize.x, preferredSize.y);
                cameraView.getFuCameraCore().attachGlView(new HqCaptureHandler());
                cameraView.getFuCameraCore().setEventListener(cameraEventHandler);
                cameraView.getFuCameraCore().setMaxFaceCount(0);
                cameraView.getFuCameraCore().setOrientation(mPictureType);
                updateCameraLayout();
                cameraView.setFaceDetectListener(faceDetectListener);
                cameraView.setFrameRender(frameRenderer);
                int frameRate = config.getFrameRate();
                CameraParameters cameraRequest = createCameraRequest(frontCamera, preferredSize, frameRate);
                CameraViewHelper.Helper.bindSurface(cameraView, cameraRequest, new PreviewController.ResultCallback() {
                    @Override
                    public final void onCaptured(CameraInfo cameraInfo) {
                        // A callback that arrives after the content view is destroyed or the
                        // fragment is detached does nothing.
                        if (!isContentViewDestroyed() && getActivity() != null) {
                            frameRenderer.loadInternalEffect(1003, FuCore.getExposureDir());
                            frameRenderer.setPercentage("Internal_Exposure", exposureLevel);
                            frontCamera = cameraInfo.fullScreen;
                            cameraReady = true;
                            Logger.i("CuteCameraFragment", "initCamera succeed");
                            CameraViewHelper.Helper.startCamera(cameraView);
                            FpsReporter.getInstance().mFrontCamera = cameraInfo.fullScreen;
                            inlineStatsReport("success");
                            new CameraMetrics();
                            CameraMetrics.reportCameraOpenStatus(true);
                            if (AppLaunchMonitor.cameraOpenEnd == 0L) {
                                AppLaunchMonitor.cameraOpenEnd = System.currentTimeMillis();
                            }
                            // Reports cameraOpenStart minus cameraTriggerStart; launchCameraInit
                            // stamps the trigger time on each launch.
                            ApmAgent.monitorDuration("camera_open_api_time",
                                    new CameraMetrics()
                                            .put("key_camera_open_api_time",
                                                    AppLaunchMonitor.cameraOpenStart - AppLaunchMonitor.cameraTriggerStart)
                                            .toJson(), null);
                            // Gesture listeners are attached again on success because
                            // disableGesture may have cleared them.
                            if (emptyBackgroundLayout != null) {
                                emptyBackgroundLayout.setGestureLsn(bgGestureListener);
                            }
                            if (touchEffectLayout != null) {
                                touchEffectLayout.setGestureLsn(touchEffectGestureListener);
                            }
                            mUiHandler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    if (cameraView == null) {
                                        return;
                                    }
                                    onCameraReady();
                                }
                            });
                            // The frame listener removes itself after the first rendered frame, so
                            // onCameraOpened runs once per successful open.
                            CameraViewHelper.Helper.setFrameListener(cameraView, new RenderCallbacks.FrameListener() {
                                @Override
                                public final void onFrameRendered() {
                                    mUiHandler.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            onCameraOpened();
                                        }
                                    });
                                    CameraViewHelper.Helper.setFrameListener(cameraView, null);
                                }
                            });
                            effectEngine.setFrontCamera(cameraInfo.fullScreen);
                        }
                    }

                    @Override
                    public final void onCaptureFailed() {
                        if (!isContentViewDestroyed() && getActivity() != null) {
                            inlineStatsReport("failed");
                            new CameraMetrics();
                            CameraMetrics.reportCameraOpenStatus(false);
                            CuteCameraFragment.this.cameraReady = false;
                            mUiHandler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    // Permission is requested only while a check is pending and no
                                    // guide has been shown yet.
                                    if (needsPermissionCheck && !permissionGuideShown) {
                                        requestCameraPermission();
                                    }
                                    // Below Android M, each failure adds 1 to initFailCount, and
                                    // adds 1 more when the older permission check returns 1. The
                                    // guide launches while the count is 3 or less. If the check
                                    // returns 1 each time, the first failure reaches 1 and 2 and
                                    // the second reaches 3 and 4, so the guide launches three
                                    // times in all.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                        ++initFailCount;
                                        if (initFailCount <= 3) {
                                            inlineGuideShow();
                                        }
                                        if (1 == com.lm.fucamera.permission.PermissionChecker.checkPermission(getContext(), "android.permission.CAMERA")) {
                                            ++initFailCount;
                                            if (initFailCount <= 3) {
                                                inlineGuideShow();
                                            }
                                        }
                                    }
                                    Logger.e("CuteCameraFragment", "initCamera failed " + initFailCount);
                                    onCameraInitFailed();
                                }
                            });
                        }
                    }
                });
            }
        };
        // Acts only on single taps, which go to handleSingleTap. Every other gesture on the
        // touch-effect layer is ignored.
        touchEffectGestureListener = new GestureBgLayout.GestureCallback() {
            @Override
            public final boolean onSingleTap(MotionEvent ev) {
                Logger.e("CuteCameraFragment", "onTouchableEffectSingleTap()");
                return CuteCameraFragment.this.handleSingleTap(ev);
            }

            @Override
            public final void onLongPressRelease() {
            }

            @Override
            public final void onSwipeLeft() {
            }

            @Override
            public final void onSwipeRight() {
            }

            @Override
            public final void onScaleChanged(float scale) {
            }

            @Override
            public final void onDoubleTap2(MotionEvent ev) {
            }

            @Override
            public final void onLongPress() {
            }
        };
        // Background gestures map to hooks as written: onDoubleTap2 goes to onTouchUp, long-press
        // release to onLongPressEnd, and the swipes to onGestureEnd and onGestureCancel.
        bgGestureListener = new GestureBgLayout.GestureCallback() {
            @Override
            public final boolean onSingleTap(MotionEvent ev) {
                // The tap's result is handleTouchDown's; by default it focuses and returns false.
                return handleTouchDown(ev);
            }

            @Override
            public final void onDoubleTap2(MotionEvent ev) {
                onTouchUp(ev);
            }

            @Override
            public final void onScaleChanged(float scale) {
                CuteCameraFragment.this.onZoom(scale);
            }

            @Override
            public final void onLongPress() {
                CuteCameraFragment.this.onLongPressStart();
            }

            @Override
            public final void onLongPressRelease() {
                onLongPressEnd();
            }

            @Override
            public final void onSwipeLeft() {
                onGestureEnd();
            }

            @Override
            public final void onSwipeRight() {
                onGestureCancel();
            }
        };
        faceDetectListener = new IImageProvider.FaceDetectListener() {
        };
        // Fired by tipsTimer when the tip's duration ends.
        tipsTimerListener = new TimedHandler.TimerListener() {
            @Override
            public final void onTick() {
                hideTips();
            }
        };
        // Sets tipsAllowed back to true so that showTips displays text again.
        tipsResetTask = new Runnable() {
            @Override
            public final void run() {
                tipsAllowed = true;
            }
        };
        // Runs on every layout pass but calls updateCameraLayout only when the container size
        // changes, for example from 1080x1920 to 1080x2160.
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                int width = cameraContainer.getWidth();
                int height = cameraContainer.getHeight();
                if (width != previewWidth || height != previewHeight) {
                    previewWidth = width;
                    previewHeight = height;
                    updateCameraLayout();
                }
            }
        };
        // Only the app becoming visible is acted on; becoming invisible is ignored here.
        appStateListener = new ActivityTracker.ForegroundListener() {
            @Override
            public final void onAppVisible() {
                CuteCameraFragment.this.onAppVisible();
            }

            @Override
            public final void onAppInvisible() {
            }
        };
        // Clears GlobalConfig.waitingFirstFrame, which each camera release sets back to true, then
        // calls onFirstFrame on the main thread.
        firstFrameListener = new EventListener() {
            @Override
            public final void onEvent(Event event) {
                mUiHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        GlobalConfig.waitingFirstFrame = false;
                        firstFrameDrawn = true;
                        Logger.i("lol", "TimeMonitor receive first frame");
                        onFirstFrame();
                    }
                });
            }
        };
        // Posted at the front of the main queue, so onFirstDrawFrame runs before other pending
        // main-thread work.
        firstDrawListener = new EventListener() {
            @Override
            public final void onEvent(Event event) {
                mUiHandler.postAtFrontOfQueue(new Runnable() {
                    @Override
                    public final void run() {
                        Logger.i("lol", "TimeMonitor receive first draw frame");
                        firstFrameDrawn = true;
                        onFirstDrawFrame();
                    }
                });
            }
        };
        // A device update event triggers another compatibility update attempt.
        compatibilityListener = new EventListener() {
            @Override
            public final void onEvent(Event event) {
                CompatibilityUpdater.INSTANCE.tryUpdate();
            }
        };
        // Copies the translator's UI info into the fields that drive effectRunning and tips, and
        // updates the core's maximum face count when a core exists. It then shows the hint for
        // 1500 ms.
        mStatusListener = new EffectTranslator.StatusListener() {
            @Override
            public final void onUiInfoChanged(EffectTranslator.UiChangeInfo info) {
                previewEffectActive = info.isFaceEnabled;
                keepEffectOnReset = info.isUiVisible;
                tipsCommandType = info.renderId;
                tipsMessage = info.hint;
                distortionFilter = info.distortion;
                if (cameraView != null && cameraView.getFuCameraCore() != null) {
                    cameraView.getFuCameraCore().setMaxFaceCount(info.maxFaceCount);
                    cameraView.getFuCameraCore().setOrientation(mPictureType);
                }
                showTips(1500);
            }

            // The percentage is scaled by 1/100 for the renderer, for example 75 becomes 0.75.
            @Override
            public final void onFilterLevelChanged(int percentage, String sublevelKey) {
                if (frameRenderer != null) {
                    frameRenderer.setPercentage(sublevelKey, percentage / 100.0f);
                }
            }
        };
        // Only a successful result changes the engine percentage of the category.
        resultCallback = new CallbackHolder.ResultCallback() {
            @Override
            public final void onResult(boolean z, String category, int percentage) {
                if (z) {
                    CuteCameraFragment.this.setEffectPercentage(category, percentage);
                }
            }

            // Acts only when enabled is true. Each enabled status of a type other than 3 and 5
            // gets setEffectEnabled with audioEnabled. While visible, audio is also switched to
            // audioEnabled. If audio would be turned on while audioSuppressed is set, the whole
            // method returns, leaving later statuses unchanged.
            @Override
            public final void onStateChanged(boolean enabled, boolean audioEnabled) {
                if (enabled) {
                    // A null cached list is treated as empty.
                    for (EffectStatus status : EffectStateCache.effectStatusList == null
                            ? new ArrayList<EffectStatus>() : EffectStateCache.effectStatusList) {
                        if (!status.isDisable() && status.getType() != 5 && status.getType() != 3) {
                            effectEngine.setEffectEnabled(status.getPath(), audioEnabled);
                            if (isFragmentVisible()) {
                                if (audioEnabled && CuteCameraFragment.this.audioSuppressed) {
                                    return;
                                }
                                effectEngine.setAudioEnabled(audioEnabled);
                            }
                        }
                    }
                }
            }
        };
        // Passes text, style, length and offset of a ShowTipsEvent to showMessage.
        tipsEventListener = new EventListener() {
            @Override
            public final void onEvent(Event event) {
                ShowTipsEvent showTipsEvent = (ShowTipsEvent) event;
                showMessage(showTipsEvent.mText, showTipsEvent.tipsStyle, showTipsEvent.mLength, showTipsEvent.tipsOffset);
            }
        };
        this.frontCamera = SettingsStore.CameraPrefs.INSTANCE.getInt(20001, 1) == 1;
        this.mUiHandler = new Handler(Looper.getMainLooper());
        // The translator calls back into this fragment, and mStatusListener gets its UI and
        // filter-level changes.
        this.effectTranslator = new EffectTranslator(this);
        this.effectTranslator.setEffectTranslatorStatusListener(mStatusListener);
        this.effectEngine = AppBridge.getEffectEngine();
        // The bottom bar, renderer and middleware share one engine, translator and renderer.
        this.cameraEventHandler.effectEngine = this.effectEngine;
        this.cameraEventHandler.effectTranslator = this.effectTranslator;
        this.frameRenderer = new LoginGuideDialog(this.effectEngine);
        this.frameRenderer.effectTranslator = this.effectTranslator;
        this.frameRenderer.effectStatusListener = effectStatusListener;
        this.effectMiddleware = new EffectCallbackHolder();
        this.effectMiddleware.renderer = frameRenderer;
        // Sets up the engine off the main thread: the makeup flag, an optional old engine, engine
        // init, then the native handle. The bottom bar and renderer get the handle only at the
        // end, so they hold 0 until this task finishes.
        ThreadPools.post(new Runnable() {
            @Override
            public final void run() {
                // Makeup is enabled when the gender-beauty setting is not 1.
                EffectEngineWrapper.setMaleMakeupEnabled(!(SettingsStore.CameraPrefs.INSTANCE.getInt("sys_is_gender_beauty_enable", 1) == 1));
                // The old engine is created and registered only when AppBridge does not restrict
                // to the new engine.
                if (!AppBridge.isNewEngineOnly) {
                    long oldEngine = MiddlewareJni.createOldEngine(effectTranslator);
                    effectEngine.registerExternalEngine(oldEngine);
                }
                AppBridge.initEngine(FuCore.getShareDir(), effectEngine);
                // Creates the middleware engine from the effect engine's pointer with the order
                // type, then applies that type order.
                engineHandle = MiddlewareJni.createEngine(effectEngine.getEnginePtr(), MiddlewareJni.FACEU_ORDER_TYPE);
                MiddlewareJni.setTypeOrderToEngine(engineHandle);
                cameraEventHandler.engineHandle = engineHandle;
                frameRenderer.engineHandle = engineHandle;
                Logger.i("CuteCameraFragment", "init engine complete");
            }
        }, "unzip engine data");
    }

    /**
     * Shows engine tips on the main thread for seconds times 1000 ms, for example 2.5 s becomes
     * 2500 ms. The default-effect check runs when the task runs, not when it is posted.
     */
    @Override
    public void onShowTips(String tips, float seconds) {
        this.mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (CuteCameraFragment.this.mEffectId == EffectInfo.DEFAULT_EFFECT_ID) {
                    return;
                }
                CuteCameraFragment.this.tipsMessage = tips;
                CuteCameraFragment.this.tipsPersistent = false;
                CuteCameraFragment.this.showTips((int) (seconds * 1000.0f));
            }
        });
    }

    /**
     * Parses settings as key=value pairs joined by "&" and passes the android_setting value to
     * applyWhiteBalance. For example, "a=1&android_setting=x" gives "x", and a missing key gives
     * null. Any exception is logged and the call is dropped.
     */
    @Override
    public void OnFixWhiteBalance(boolean fix, final String settings) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String query = settings;
                    Map hashMap = new HashMap<>();
                    if (query != null) {
                        for (String pair : query.split("[&]")) {
                            String[] split = pair.split("[=]");
                            // From "a=b=c" only "b" is kept as the value. A pair without "=" is
                            // stored with an empty value.
                            if (split.length > 1) {
                                hashMap.put(split[0], split[1]);
                            } else if (split[0] != "") {
                                hashMap.put(split[0], "");
                            }
                        }
                    }
                    String androidSetting = (String) hashMap.get("android_setting");
                    CuteCameraFragment.this.applyWhiteBalance(fix, androidSetting);
                } catch (Exception exp) {
                    Logger.e("CuteCameraFragment", "OnFixWhiteBalance failed " + exp.getMessage());
                }
            }
        });
    }

    /**
     * Handles engine tip commands whose args are key=value pairs separated by "&". hide_image
     * hides tips at once. Any other command reads tips, taps, duration and showType and shows the
     * result on the main thread. Nothing happens while the default effect is selected.
     */
    @Override
    public void onTipsCommand(String name, String args) {
        if (mEffectId == EffectInfo.DEFAULT_EFFECT_ID) {
            return;
        }

        Logger.d("CuteCameraFragment", "commandName = %s , commandArguments = %s", name, args);
        // The name is trimmed before it is compared.
        if (!TextUtils.isEmpty(name) && TextUtils.equals(name.trim(), "hide_image")) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    hideTips();
                }
            });
            return;
        }

        String[] params = args.split("&");
        String tips = "";
        int showType = 0;
        int duration = 0;
        int taps = 0;
        for (String param : params) {
            // Keys are matched with contains, in the order tips, taps, duration, showType, so each
            // pair is taken by the first key it contains.
            if (param.contains("tips")) {
                String[] kv = param.split("=");
                if (kv.length >= 2) {
                    tips = kv[1];
                    // A value of two quote characters means empty text.
                    if (TextUtils.equals("\"\"", tips)) {
                        tips = "";
                    }
                }
            } else if (param.contains("taps")) {
                String[] kv = param.split("=");
                if (kv.length >= 2) {
                    String value = kv[1];
                    // Only values made entirely of digits are parsed. For example, taps=2 gives 2,
                    // while taps=-1 is ignored and stays 0.
                    if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
                        taps = Integer.valueOf(value);
                    }
                }
            } else if (param.contains("duration")) {
                String[] kv = param.split("=");
                if (kv.length >= 2) {
                    String value = kv[1];
                    if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
                        duration = Integer.valueOf(value);
                    }
                }
            } else if (param.contains("showType")) {
                String[] kv = param.split("=");
                if (kv.length >= 2) {
                    String value = kv[1];
                    if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
                        showType = Integer.valueOf(value);
                    }
                }
            }
        }

        // showType 1 makes the tip persistent: duration becomes -1, so showTips starts no timer.
        // Otherwise a duration of 0 or less first posts hideTips, and the showTips posted below
        // still runs afterwards without a timer.
        if (showType == 1) {
            duration = -1;
            tipsPersistent = true;
        } else if (duration <= 0) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    hideTips();
                }
            });
        }

        // The values are copied into finals for the posted task. taps becomes tipsCommandType,
        // which picks the icon, and seconds become milliseconds, for example 4 gives 4000.
        String finalTips = tips;
        int finalTaps = taps;
        int finalDuration = duration;
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                tipsMessage = finalTips;
                tipsCommandType = finalTaps;
                showTips(finalDuration * 1000);
            }
        });
    }

    /**
     * Only sets the field; the next request built for an open or switch asks for the front camera.
     */
    public final void enableFrontCamera() {
        this.frontCamera = true;
    }

    @Override
    public int getContentLayout() {
        return R.layout.layout_cute_camera_fragment;
    }

    /**
     * Registers the camera bus key and five global listeners; onDestroy removes each of them
     * again.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adding and removing both hold the camera event bus lock; onDestroy removes the same
        // cameraKey.
        com.lm.camerabase.event2.EventBus registry = com.lm.camerabase.event2.EventBus.instance;
        CameraPerformanceListener listener = this.cameraKey;
        synchronized (com.lm.camerabase.event2.EventBus.sLock) {
            registry.listeners.put(listener, registry.placeholder);
        }
        this.resetCameraAllListener = new ResetCameraAllListener(this);
        EventBus.INSTANCE.addListener("ReqResetCameraAllEvent", this.resetCameraAllListener);
        this.previewSizeListener = new PreviewSizeListener(this);
        EventBus.INSTANCE.addListener("CameraPreviewSizeEvent", this.previewSizeListener);
        this.resumeCameraListener = new ResumeCameraListener(this);
        EventBus.INSTANCE.addListener("ReqResumeCameraEvent", this.resumeCameraListener);
        this.refreshSurfaceListener = new RefreshSurfaceListener(this);
        EventBus.INSTANCE.addListener("ReFreshSurfaceEvent", this.refreshSurfaceListener);
        EventBus.INSTANCE.addListener("ShowTipsEvent", this.tipsEventListener);
    }

    /**
     * Publishes a reset if a view is still present and disposes the foreground subscription. It
     * then unregisters the listeners added in onCreate and releases the beautifier before calling
     * the superclass.
     */
    @Override
    public void onDestroy() {
        if (this.cameraView != null) {
            CameraViewHelper.Helper.publishResetEvent();
        }
        if (this.frontRunningDisposable != null) {
            this.frontRunningDisposable.dispose();
        }
        EventBus.INSTANCE.removeListener("ReqResetCameraAllEvent", this.resetCameraAllListener);
        EventBus.INSTANCE.removeListener("ReqResumeCameraEvent", this.resumeCameraListener);
        EventBus.INSTANCE.removeListener("ReFreshSurfaceEvent", this.refreshSurfaceListener);
        EventBus.INSTANCE.removeListener("ShowTipsEvent", this.tipsEventListener);
        EventBus.INSTANCE.removeListener("CameraPreviewSizeEvent", this.previewSizeListener);
        com.lm.camerabase.event2.EventBus registry = com.lm.camerabase.event2.EventBus.instance;
        CameraPerformanceListener listener = this.cameraKey;
        synchronized (com.lm.camerabase.event2.EventBus.sLock) {
            registry.listeners.remove(listener);
        }
        // The beautifier is static, so releasing and nulling it affects every user of
        // BeautyHelper.
        if (BeautyHelper.beautifier != null) {
            BeautyHelper.beautifier.release();
            BeautyHelper.beautifier = null;
        }
        super.onDestroy();
    }

    /**
     * Binds the views, attaches gesture and layout listeners, moves the no-face hint and registers
     * the view-scoped events. Subclasses must call through, as the annotation requires.
     */
    @Override
    @CallSuper
    public void onViewReady(View v, Bundle savedInstanceState) {
        // The compatibility update runs as a network task 1500 ms later, only for a logged-in user
        // or when a server device id exists.
        TaskRunner.executeDelayed(() -> {
            if (UserInfo.isLogin() || (!UserInfo.isLogin() && !TextUtils.isEmpty(TeaAgent.getServerDeviceId()))) {
                CompatibilityUpdater.INSTANCE.tryUpdate();
            }
        }, "Compatibility-tryUpdate", TaskType.NETWORK, 1500L);
        CompatibilityHelper.setChecked(false);

        mRootView = (ViewGroup) v;
        this.openMouthText = (TextView) this.mRootView.findViewById(R.id.tv_open_mouth);
        // Gives the tip text a 5 dp shadow so it stays readable over the preview.
        this.openMouthText.setShadowLayer(DisplayUtils.dpToPx(5.0f), 0.0f, 0.0f, ContextCompat.getColor(FuCore.mContext, R.color.black_twenty_percent));
        this.openMouthImage = (ImageView) this.mRootView.findViewById(R.id.iv_open_mouth);
        this.tipsContainer = (LinearLayout) this.mRootView.findViewById(R.id.tips_container);
        this.cameraContainer = (AbsFullScreenLayout) this.mRootView.findViewById(R.id.rl_activity_gpuimage_container);
        this.tipsText = (TextView) this.mRootView.findViewById(R.id.tv_tips);

        this.cameraContainer.getViewTreeObserver().addOnGlobalLayoutListener(this.globalLayoutListener);
        this.faceView = (FaceView) this.mRootView.findViewById(R.id.fv_face_detect);
        this.focusView = (CameraFocusView) this.mRootView.findViewById(R.id.camera_focus_view);
        this.noFaceText = (TextView) this.mRootView.findViewById(R.id.tv_no_face_found);

        this.emptyBackgroundLayout = (GestureBgLayout) this.mRootView.findViewById(R.id.rl_empty_background);
        if (this.emptyBackgroundLayout != null) {
            this.emptyBackgroundLayout.setGestureLsn(this.bgGestureListener);
        }

        this.touchEffectLayout = (TouchableEffectBgLayout) this.mRootView.findViewById(R.id.rl_toucheffect_background);
        if (this.touchEffectLayout != null) {
            this.touchEffectLayout.setGestureLsn(this.touchEffectGestureListener);
            this.touchEffectLayout.setOnMultiTouchListener(this.multiTouchListener);
        }

        ActivityTracker.Holder.INSTANCE.addForegroundListener(this.appStateListener);
        // Centres the no-face hint in the height left after 144 dp. For example, a 2000 px screen
        // at density 3, where 144 dp is 432 px, gives an offset of 784.
        int offset = (ScreenInfo.getDisplayMetrics().heightPixels - DisplayUtils.dpToPx(144.0f)) / 2;
        this.noFaceText.setTranslationY((float) offset);
        // These four are removed again in onDestroyView.
        EventBus.INSTANCE.addListener(OriginalEventVariant.ID, this.firstFrameListener);
        EventBus.INSTANCE.addListener(OriginalEvent.ID, this.firstDrawListener);
        EventBus.INSTANCE.addListener(DeviceUpdateEvent.ID, this.compatibilityListener);
        EventBus.INSTANCE.addListener("EffectChangeEvent", this.effectChangeListener);
    }

    /**
     * Releases and detaches the camera view before calling the superclass, and unhooks the
     * translator and the listeners from onViewReady. The foreground listener is removed after the
     * superclass call.
     */
    @Override
    public void onDestroyView() {
        // The static helper reference is cleared even when no view exists.
        CameraViewHelper.cameraView = null;

        if (this.cameraView != null) {
            EffectEngineWrapper.setOnTouchCommondListener(null);
            // The view is released and paused before it is removed from the container and dropped.
            this.cameraView.release();
            this.cameraView.onPause();
            this.cameraContainer.removeView((View) this.cameraView);
            this.cameraView = null;
        }
        this.effectTranslator.setEffectTranslatorStatusListener(null);
        this.effectTranslator.removeGroupStateChanged();
        this.cameraContainer.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        EventBus.INSTANCE.removeListener(OriginalEventVariant.ID, this.firstFrameListener);
        EventBus.INSTANCE.removeListener(OriginalEvent.ID, this.firstDrawListener);
        EventBus.INSTANCE.removeListener(DeviceUpdateEvent.ID, this.compatibilityListener);
        EventBus.INSTANCE.removeListener("EffectChangeEvent", this.effectChangeListener);

        super.onDestroyView();
        ActivityTracker tracker = ActivityTracker.Holder.INSTANCE;
        ActivityTracker.ForegroundListener listener = this.appStateListener;
        tracker.mListeners.remove(listener);
    }

    /**
     * Stops the preview, the orientation tracker and the tip timer, and removes the adjust-bar
     * listener that onResume added. onStop then releases the camera.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.paused = true;

        PreviewController cameraPreview = CameraViewHelper.Helper.getController(this.cameraView);
        if (cameraPreview != null) {
            cameraPreview.stop();
        }

        stopCameraInit();
        if (this.tipsTimer != null) {
            this.tipsTimer.cancel();
            this.tipsTimer = null;
        }
        EventBus.INSTANCE.removeListener("ShowAdjustBarEvent", this.adjustBarListener);
    }

    /**
     * Releases with false, which keeps the view for a later restart.
     */
    @Override
    public void onStop() {
        releaseCamera(false);
        super.onStop();
    }

    /**
     * Shows the view again, hides the tips and the hint, and adds the adjust-bar listener that
     * onPause removes.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.paused = false;

        if (this.cameraView != null) {
            ((View) this.cameraView).setVisibility(View.VISIBLE);
        }

        if (this.openMouthText != null) {
            this.openMouthText.setVisibility(View.GONE);
        }

        if (this.tipsContainer != null) {
            this.tipsContainer.setVisibility(View.GONE);
        }

        if (this.noFaceText != null) {
            this.noFaceText.setVisibility(View.GONE);
            this.noFaceText.clearAnimation();
        }
        EventBus.INSTANCE.addListener("ShowAdjustBarEvent", this.adjustBarListener);
    }

    /**
     * Rebinds the current view for the other camera and toggles frontCamera. A null view, or
     * asking for the camera already in use, does nothing. On success, frontCamera is set from
     * CameraInfo and doCameraSwitch runs on the main thread.
     */
    public final void switchCamera(boolean isFront) {
        if (this.cameraView == null) {
            Logger.e("CuteCameraFragment", "switch camera on mGpuImageView is null");
        } else if (isFront == this.frontCamera) {
            Logger.i("CuteCameraFragment", "is same camera, ignore it");
        } else {
            CameraConfig config = getCameraConfig();
            Point size = new Point(config.getWidth(), config.getHeight());
            int frameRate = config.getFrameRate();
            // The high-quality video type is reset to 0 before every switch.
            HqTakePictureHelper.setHighQualityVideoType(0);
            this.frontCamera = !this.frontCamera;
            this.cameraOpenTime = System.currentTimeMillis();

            CameraParameters cameraRequest = createCameraRequest(frontCamera, size, frameRate);

            CameraViewHelper.Helper.bindSurface(cameraView, cameraRequest, new PreviewController.ResultCallback() {
                @Override
                public void onCaptured(CameraInfo cameraInfo) {
                    frontCamera = cameraInfo.fullScreen;
                    effectEngine.setFrontCamera(cameraInfo.fullScreen);
                    FpsReporter.getInstance().mFrontCamera = cameraInfo.fullScreen;
                    CameraViewHelper.Helper.startCamera(cameraView);
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            doCameraSwitch();
                        }
                    });
                    cameraSwitching = false;
                }

                @Override
                public void onCaptureFailed() {
                    cameraSwitching = false;
                }
            });
            cameraSwitching = true;
        }
    }

    /**
     * Ignores a null item. Otherwise the renderer applies the item, it is cached by type in
     * effectItems, and the filter-level key update runs on the camera thread.
     */
    public final void applyEffect(EffectItem item) {
        if (item == null) {
            return;
        }
        applyEffectToView(item);
        effectItems.put(item.type, item);
        CameraViewHelper.Helper.runOnCameraThread(cameraView, new Runnable() {
            @Override
            public void run() {
                effectTranslator.updateFilterLevelKey(item, forceFilterLevel);
            }
        });
    }

    /**
     * Does nothing until the tip views and the renderer exist. The picture type is copied to the
     * renderer first. A null item applies the default effect from the blur-zoom directory.
     */
    protected final void applyEffectToView(EffectItem effectItem) {
        if (this.openMouthText == null || this.tipsContainer == null || this.frameRenderer == null) {
            return;
        }

        this.frameRenderer.mPictureType = this.mPictureType;
        if (effectItem == null) {
            this.frameRenderer.applyDefaultEffect(FuCore.getBlurzoomDir());
        } else {
            Logger.i("CuteCameraFragment", "use effect " + effectItem.effectID);
            this.frameRenderer.applyEffect(effectItem);
        }
    }

    /**
     * Background gestures are cleared only when a camera view exists and setting 20092 is not 1.
     * Touch-effect gestures are cleared whenever that layout exists.
     */
    @CallSuper
    protected void disableGesture() {
        if (this.cameraView != null && this.emptyBackgroundLayout != null && SettingsStore.CameraPrefs.INSTANCE.getInt(20092, 0) != 1) {
            this.emptyBackgroundLayout.setGestureLsn(null);
        }
        if (this.touchEffectLayout != null) {
            this.touchEffectLayout.setGestureLsn(null);
        }
    }

    /**
     * Background gestures come back only with a camera view present; touch-effect gestures come
     * back whenever that layout exists.
     */
    @CallSuper
    protected void enableGesture() {
        if (this.cameraView != null && this.emptyBackgroundLayout != null) {
            this.emptyBackgroundLayout.setGestureLsn(this.bgGestureListener);
        }
        if (this.touchEffectLayout != null) {
            this.touchEffectLayout.setGestureLsn(this.touchEffectGestureListener);
        }
    }

    /**
     * HD full screen when the device config supports HD pictures. Subclasses may override this;
     * getCameraConfig replaces a null return.
     */
    protected CameraConfig getPreferredCameraConfig() {
        return SvrDeviceInfo.cameraConfig.supportHdPicture ? CameraConfig.HD_FullScreen : CameraConfig.FullScreen;
    }

    /**
     * Promotes the plain FullScreen size to the HD_FullScreen size and passes every other size
     * through. It also writes the static HqCaptureHandler.hqEnabled, so each new request resets
     * that flag from the device's HD capture level.
     */
    @NonNull
    static CameraParameters createCameraRequest(boolean front, Point size, int frameRate) {
        Point sizeToUse = size;
        if (sizeToUse.x == CameraConfig.FullScreen.getWidth() && sizeToUse.y == CameraConfig.FullScreen.getHeight()) {
            sizeToUse = new Point(CameraConfig.HD_FullScreen.getWidth(), CameraConfig.HD_FullScreen.getHeight());
        }
        final boolean hdEnabled = isHqPictureEnabled(SvrDeviceInfo.cameraConfig.hdCaptureLevel);
        HqCaptureHandler.hqEnabled = hdEnabled;
        return new DefaultCameraParameters(front, sizeToUse.x, sizeToUse.y, frameRate, hdEnabled);
    }

    /**
     * A null preferred config falls back by the same HD-support rule, so callers never get null.
     */
    @NonNull
    protected final CameraConfig getCameraConfig() {
        CameraConfig config = getPreferredCameraConfig();
        if (config == null) {
            if (SvrDeviceInfo.cameraConfig.supportHdPicture) {
                config = CameraConfig.HD_FullScreen;
            } else {
                config = CameraConfig.FullScreen;
            }
        }
        return config;
    }

    /**
     * Releases the camera but keeps the view.
     */
    final void pauseCamera() {
        releaseCamera(false);
    }

    /**
     * Tries to restart the existing view. If that fails, it publishes a reset and runs a full
     * init; with no view it goes straight to the full init.
     */
    final void resumeCamera() {
        if (this.cameraView != null) {
            boolean success = CameraViewHelper.Helper.startCamera(this.cameraView);
            if (success) {
                return;
            }
            CameraViewHelper.Helper.publishResetEvent();
        }
        startCamera();
    }

    /**
     * Does nothing while no controller is bound.
     */
    final void setTakePictureEnabled(boolean z) {
        PreviewController controller = CameraViewHelper.Helper.getController(this.cameraView);
        if (controller != null) {
            controller.setParameter("fu_camera_enable_take_picture", z);
        }
    }

    /**
     * With z true, the view is torn down: the statuses are saved into pausedEffectStatuses, the
     * touch command listener is cleared, false goes to openCamera, and the view is removed and
     * dropped. With z false, true goes to openCamera and the view is kept. Either way the release
     * callback sets waitingFirstFrame and unhooks itself, and onPreRelease and onCameraReleased
     * run before and after.
     */
    protected final void releaseCamera(boolean z) {
        onPreRelease();
        stopCameraInit();
        if (z) {
            if (this.effectStatuses != null) {
                this.pausedEffectStatuses = new ArrayList<>(this.effectStatuses);
            }
            EffectEngineWrapper.setOnTouchCommondListener(null);
            CameraViewHelper.Helper.openCamera(this.cameraView, false, new CameraBase.ReleaseListener() {
                @Override
                public void onReleased(CameraController controller) {
                    GlobalConfig.waitingFirstFrame = true;
                    controller.setReleaseListener(null);
                }
            });
            this.cameraContainer.removeView((View) this.cameraView);
            this.cameraView = null;
        } else {
            CameraViewHelper.Helper.openCamera(this.cameraView, true, new CameraBase.ReleaseListener() {
                @Override
                public void onReleased(CameraController controller) {
                    controller.setReleaseListener(null);
                    GlobalConfig.waitingFirstFrame = true;
                }
            });
        }
        onCameraReleased();
    }

    /**
     * Stops the orientation tracker but keeps the field.
     */
    private void stopCameraInit() {
        if (this.orientationListener != null) {
            this.orientationListener.stop();
        }
    }

    /**
     * The renderer is paused before the controller stops; nothing happens without a controller.
     */
    public final void pauseCameraPreview() {
        PreviewController controller = CameraViewHelper.Helper.getController(this.cameraView);
        if (controller == null) {
            return;
        }
        if (controller.renderer != null) {
            controller.renderer.pause();
        }
        controller.stop();
    }

    /**
     * Subclasses must call through so firstFrameDrawn is reset after each release.
     */
    @CallSuper
    protected void onCameraReleased() {
        this.firstFrameDrawn = false;
    }

    /**
     * The section's flags replace the core's detect flags and are saved in detectFlags, but only
     * when a core exists. The tips duration is in seconds, for example 3 gives 3000 ms.
     */
    @Override
    public void onSectionChanged(final int changeId, final String tips, final int tipsType, final int duration, String flags, SectionInfo info) {
        if (cameraView != null && cameraView.getFuCameraCore() != null) {
            this.detectFlags = flags;
            cameraView.getFuCameraCore().setDetectFlags(flags);
        }
        this.mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                tipsMessage = tips;
                tipsCommandType = tipsType;
                tipsPersistent = false;
                showTips(duration * 1000);
            }
        });
    }

    /**
     * Resets the tip views and timer, then shows tipsMessage. Command types 10, 11, 13, 15, 18,
     * 19, 20 and 21 use the icon row; any other type uses plain text. Empty text, tipsAllowed
     * false or sectionTipsBlocked hides everything. A positive duration starts the one-shot hide
     * timer, and 0 or less leaves the tip up.
     */
    protected void showTips(int duration) {
        this.openMouthText.setText("");
        this.openMouthText.setVisibility(View.INVISIBLE);
        // Cancelling first stops a previous tip's timer from hiding this one early.
        if (this.tipsTimer != null) {
            this.tipsTimer.cancel();
        }
        this.openMouthText.clearAnimation();
        this.tipsText.setVisibility(View.GONE);
        if (TextUtils.isEmpty(this.tipsMessage) || !this.tipsAllowed || this.sectionTipsBlocked) {
            this.openMouthText.setText("");
            this.openMouthText.setVisibility(View.INVISIBLE);
            this.tipsContainer.setVisibility(View.INVISIBLE);
        } else {
            // The no-face hint is hidden so the two overlays never show together.
            if (this.noFaceText != null) {
                this.noFaceText.setVisibility(View.GONE);
                this.noFaceText.clearAnimation();
            }
            this.tipsContainer.setVisibility(View.VISIBLE);

            if (tipsCommandType == 10) {
                showTipsWithIcon(tipsMessage, R.drawable.ic_openhand);
            } else if (tipsCommandType == 13) {
                showTipsWithIcon(tipsMessage, R.drawable.ic_pickup);
            } else if (tipsCommandType == 15) {
                showTipsWithIcon(tipsMessage, R.drawable.ic_finger_heart);
            } else if (tipsCommandType == 11) {
                showTipsWithIcon(tipsMessage, R.drawable.ic_thumb);
            } else if (tipsCommandType == 18) {
                showTipsWithIcon(tipsMessage, R.drawable.ic_cat);
            } else if (tipsCommandType == 21) {
                showTipsWithIcon(tipsMessage, R.drawable.ic_cup);
            } else if (tipsCommandType == 19) {
                showTipsWithIcon(tipsMessage, R.drawable.ic_sky);
            } else if (tipsCommandType == 20) {
                showTipsWithIcon(tipsMessage, R.drawable.ic_click);
            } else {
                this.openMouthText.setText(this.tipsMessage);
                this.openMouthText.setVisibility(View.VISIBLE);
                // Plain text hides the icon container.
                this.tipsContainer.setVisibility(View.INVISIBLE);
            }
        }

        if (duration > 0) {
            if (this.tipsTimer == null) {
                this.tipsTimer = new TimedHandler(Looper.getMainLooper(), this.tipsTimerListener);
            }
            this.tipsTimer.startOnce(duration);
        }
    }

    /**
     * Shows the icon and text; the caller has already made the container visible.
     */
    private void showTipsWithIcon(String tips, int iconResId) {
        this.openMouthImage.setVisibility(View.VISIBLE);
        this.tipsText.setText(tips);
        this.tipsText.setVisibility(View.VISIBLE);
        this.openMouthImage.setImageResource(iconResId);
    }

    /**
     * Shows the view and runs cameraInitTask on the calling thread. It subscribes to foreground
     * changes only when no live subscription exists, and leaving the foreground then releases the
     * camera while keeping the view.
     */
    public final void startCamera() {
        if (this.cameraView != null) {
            ((View) this.cameraView).setVisibility(View.VISIBLE);
        }
        launchCameraInit();
        if (this.frontRunningDisposable == null || this.frontRunningDisposable.isDisposed()) {
            this.frontRunningDisposable = AppLifecycle.INSTANCE.getForegroundSubject().observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public final void accept(Object o) throws Exception {
                            Boolean isFront = (Boolean) o;
                            Logger.d("CuteCameraFragment", "Listen isFrontRunning: ".concat(String.valueOf(isFront)));
                            if (!isFront) {
                                releaseCamera(false);
                            }
                        }
                    });
        }
    }

    /**
     * Passes the flag to the camera's setMirror when a controller and a camera exist.
     */
    public final void setAutoFocusEnabled(boolean z) {
        PreviewController controller = CameraViewHelper.Helper.getController(this.cameraView);
        if (controller != null) {
            if (controller.camera != null) {
                controller.camera.setMirror(z);
            }
        }
    }

    /**
     * Skipped while sys_lock_auto_white_balance is 1. Otherwise the camera mode gets fix and the
     * setting string.
     */
    public final void applyWhiteBalance(boolean z, String str) {
        if (SettingsStore.CameraPrefs.INSTANCE.getInt("sys_lock_auto_white_balance", 0) != 1) {
            PreviewController controller = CameraViewHelper.Helper.getController(this.cameraView);
            if (controller != null) {
                if (controller.camera != null) {
                    controller.camera.setMode(z, str);
                }
            }
        }
    }

    /**
     * True also hides the no-face hint; false only records the state.
     */
    public final void setNoFaceState(boolean z) {
        this.noFaceDetected = z;
        if (z && this.noFaceText != null) {
            this.noFaceText.setVisibility(View.GONE);
            this.noFaceText.clearAnimation();
        }
    }

    /**
     * Resumes the engine, restores audio unless audioSuppressed is set (and clears that flag
     * once), and arms the bottom bar's audio-resume task. It re-enables tips and engine callbacks,
     * and in the foreground restarts the camera or builds it from scratch.
     */
    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        effectEngine.resume();
        if (!this.audioSuppressed) {
            effectEngine.setClientState("preview");
            effectEngine.setAudioEnabled(true);
        }
        // wasSuppressed keeps the flag's value from before clearing, so the resume task also keeps
        // audio off during this visit.
        final boolean wasSuppressed;
        if (this.audioSuppressed) {
            this.audioSuppressed = false;
            wasSuppressed = true;
        } else {
            wasSuppressed = false;
        }

        this.cameraEventHandler.audioResumeTask = new Runnable() {
            @Override
            public void run() {
                if (isFragmentVisible() && !wasSuppressed) {
                    effectEngine.setAudioEnabled(true);
                }
            }
        };

        setNoFaceState(false);
        this.sectionTipsBlocked = false;
        EffectEngineWrapper.setOnShowTipsListener(this);
        EffectEngineWrapper.setOnFixWhiteBalanceListener(this);
        if (FuCore.instance.appForeground) {
            // The preview-size option is read before any start, so the next open uses it.
            CameraBaseEnv.config.useNewPreviewSize = SettingsStore.CameraPrefs.INSTANCE.getInt("sys_enable_new_preview_size_calc", 0) == 1;
            if (this.cameraView != null) {
                // A failed restart publishes a reset and runs a full init.
                boolean cameraStarted = CameraViewHelper.Helper.startCamera(this.cameraView);
                if (!cameraStarted) {
                    CameraViewHelper.Helper.publishResetEvent();
                    startCamera();
                }
            } else {
                Logger.i("CuteCameraFragment", "initCamera by no fucamera view~~");
                startCamera();
            }
        }
    }

    /**
     * Mutes and pauses the engine, hides the hint, blocks tips and reports launch timing. Only the
     * white-balance listener is cleared; the tips listener stays set.
     */
    @Override
    public void onFragmentInvisible(UiFragment uiFragment, boolean z) {
        super.onFragmentInvisible(uiFragment, z);
        this.effectEngine.setAudioEnabled(false);
        this.effectEngine.pause();
        setNoFaceState(true);
        this.sectionTipsBlocked = true;

        if (PerformanceMonitor.sInited) {
            int monitorIndex;
            // The key is the constant launch_app_time, so index 0 is chosen and, while the monitor
            // is initialised, an AppLaunchMonitor report is posted.
            switch ("launch_app_time") {
                case "performance_video":
                    monitorIndex = 3;
                    break;
                case "performance_camera":
                    monitorIndex = 1;
                    break;
                case "performance_device":
                    monitorIndex = 4;
                    break;
                case "performance_permission":
                    monitorIndex = 5;
                    break;
                case "performance_picture":
                    monitorIndex = 2;
                    break;
                case "launch_app_time":
                    monitorIndex = 0;
                    break;
                default:
                    monitorIndex = -1;
                    break;
            }
            PerformanceMonitor monitor;
            switch (monitorIndex) {
                case 0:
                    monitor = new AppLaunchMonitor();
                    break;
                case 1:
                    monitor = new CameraMonitor();
                    break;
                case 2:
                    monitor = new NullMonitorI();
                    break;
                case 3:
                    monitor = new NullMonitorJ();
                    break;
                case 4:
                    monitor = new DeviceInfoMonitor();
                    break;
                case 5:
                    monitor = new NullMonitorK();
                    break;
                default:
                    monitor = null;
                    break;
            }
            if (monitor != null) {
                PerformanceMonitor.reporter.post(new PerformanceMonitor.ReportTask(monitor, "launch_app_time"), "PerformanceMonitor-Report");
            }
        }
        EffectEngineWrapper.setOnFixWhiteBalanceListener(null);
    }

    public final boolean isFrontCamera() {
        return this.frontCamera;
    }

    /**
     * Needs an activity to load the fade-out animation, and only fades views that are currently
     * visible.
     */
    protected final void hideTips() {
        if (getActivity() == null) {
            return;
        }

        if (this.openMouthText != null && this.openMouthText.getVisibility() == View.VISIBLE) {
            this.openMouthText.setText("");
            this.openMouthText.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout));
            this.openMouthText.setVisibility(View.GONE);
        }

        if (this.tipsContainer != null && this.tipsContainer.getVisibility() == View.VISIBLE) {
            this.tipsContainer.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout));
            this.tipsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the FuGLView only when none exists and publishes it through
     * CameraViewHelper.cameraView. It becomes the only child of the container, at index 0 and
     * filling it, after earlier children are removed.
     */
    protected final void initCameraView(Point preferredSize) {
        if (this.cameraView == null) {
            this.cameraView = new FuGLView(getContext());
            CameraViewHelper.cameraView = this.cameraView;
            this.cameraView.getFuCameraCore().setMaxSize(preferredSize.x, preferredSize.y);
            this.cameraView.getFuCameraCore().attachGlView(new HqCaptureHandler());
            this.cameraView.getFuCameraCore().setEventListener(this.cameraEventHandler);
            updateCameraLayout();
            this.cameraView.setFaceDetectListener(this.faceDetectListener);
            this.cameraContainer.removeAllViews();
            this.cameraContainer.addView((View) this.cameraView, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Scales the percentage by 1/100 for the engine, for example 40 becomes 0.4.
     */
    public final void setEffectPercentage(String key, int percentage) {
        this.effectEngine.setPercentage(key, percentage / 100.0f);
    }

    /**
     * Returns true whenever the camera is not ready, even if no request is sent, and false once it
     * is ready. A request goes out only when not blocked, not already requesting and the
     * permission is missing. permissionRequestAllowed then becomes false, and a rationale request
     * with this fragment as callback is sent. The result only clears cameraPermissionDenied.
     */
    public final boolean requestCameraPermission() {
        if (!this.cameraReady) {
            if (!this.cameraPermissionBlocked && !this.permissionRequesting) {
                if (PermissionChecker.hasPermission(FuCore.mContext, "android.permission.CAMERA")) {
                    Logger.i("CuteCameraFragment", "requestCameraPermission: already got camera permission");
                } else {
                    this.permissionRequestAllowed = false;

                    PermissionRequest request = PermissionRequest.ofSingle("take", "android.permission.CAMERA");
                    request.activity = this.getActivity();
                    PermissionRequest rationaleRequest = request.addRationale("android.permission.CAMERA");
                    rationaleRequest.callback = this;

                    PermissionChecker.request(rationaleRequest, new PermissionListener() {
                        @Override
                        public void onResult(PermissionSet permissions) {
                            cameraPermissionDenied = false;
                        }
                    });
                }
            }
            return true;
        }
        return false;
    }

    /**
     * A camera that never became ready gets its permission check re-armed for the next failed
     * open.
     */
    protected void onAppVisible() {
        if (!this.cameraReady) {
            this.needsPermissionCheck = true;
        }
        AppForegroundHelper.onAppForeground(getContext());
    }

    /**
     * False when HQ capture is off. If setting 20171 reads as the MAX_VALUE default and the score
     * is 0 or less, the result is false; otherwise it is true only when the setting is 1. For
     * example, with the setting unset and score 2, the second read returns 0, so false.
     */
    public static boolean isHqPictureEnabled(int score) {
        if (!HqTakePictureHelper.isHqCaptureEnabled()) {
            return false;
        }

        int defVal = Integer.MAX_VALUE;
        if (SettingsStore.CameraPrefs.INSTANCE.getInt(20171, defVal) == defVal && score <= 0) {
            return false;
        }
        return SettingsStore.CameraPrefs.INSTANCE.getInt(20171, 0) == 1;
    }

    /**
     * Null is ignored; false means GONE, not INVISIBLE.
     */
    public static void setLayoutVisible(TouchableEffectBgLayout layout, boolean z) {
        if (layout == null) {
            return;
        }
        if (z) {
            layout.setVisibility(View.VISIBLE);
            return;
        }
        layout.setVisibility(View.GONE);
    }

    /**
     * Passes x and y to setPanelHeights on the touch-effect layer when it exists.
     */
    public final void setTouchPoint(int x, int y) {
        if (this.touchEffectLayout != null) {
            this.touchEffectLayout.setPanelHeights(x, y);
        }
    }

    /**
     * Opens the guide activity for result with request code 14, listing the permissions and scene
     * and excluded from recents. It then marks the camera denied or audio guided, depending on
     * which permissions are in the list.
     */
    @Override
    public final void requestPermissions(ArrayList<String> list, PermissionRequest request) {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), PermissionGuideActivity.class);
        intent.putStringArrayListExtra("permission_guide_permissions", list);
        intent.putExtra("permission_enter_from", request.scene);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        getActivity().startActivityForResult(intent, 14);
        dismissPermissionGuide();
        if (!list.isEmpty()) {
            if (list.contains("android.permission.CAMERA")) {
                this.cameraPermissionDenied = true;
            }
            if (list.contains("android.permission.RECORD_AUDIO")) {
                this.audioPermissionGuided = true;
            }
        }
    }

    /**
     * Saves permissionGuideShown so a recreated fragment does not launch the guide again.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            bundle.putBoolean("KEY_PERMISSION_GUID_SHOWED", permissionGuideShown);
        }
    }

    /**
     * A missing key keeps the current value.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle bundle) {
        super.onViewStateRestored(bundle);
        if (bundle != null) {
            permissionGuideShown = bundle.getBoolean("KEY_PERMISSION_GUID_SHOWED", permissionGuideShown);
        }
    }

    /**
     * Stamps the trigger time on every launch, then runs the init synchronously.
     */
    private void launchCameraInit() {
        AppLaunchMonitor.cameraTriggerStart = System.currentTimeMillis();
        cameraInitTask.run();
    }

    /**
     * Reports a launch_camera event with the given status.
     */
    private static void inlineStatsReport(String status) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("status", status);
        StatsReporter.reportEvent("launch_camera", hashMap);
    }

    /**
     * Marks the guide as shown, which stops later failed opens from requesting permission, then
     * starts the guide with the open-failure extra.
     */
    private void inlineGuideShow() {
        permissionGuideShown = true;
        dismissPermissionGuide();
        Intent intent = new Intent();
        intent.putExtra("show_camera_open_fail", true);
        PermissionGuideUtils.startPermissionGuide(this, intent);
    }

    /**
     * Called after the core is configured and again whenever the container size changes.
     */
    protected void updateCameraLayout() {
    }

    protected void dismissPermissionGuide() {
    }

    /**
     * Runs on the main thread after a successful open, only while the view still exists.
     */
    @CallSuper
    protected void onCameraReady() {
    }

    /**
     * Runs on the main thread after each failed open, after the permission and guide steps.
     */
    protected void onCameraInitFailed() {
    }

    /**
     * Called directly from effectStatusListener, before the cache refresh posted to the main
     * thread.
     */
    protected void onEffectStatusUpdated() {
    }

    /**
     * Runs after EffectStateCache has been rebuilt from the new statuses.
     */
    @MainThread
    protected void onEffectsLoaded() {
    }

    protected void onGestureEnd() {
    }

    protected void onGestureCancel() {
    }

    /**
     * Posted to the main thread after a successful switch.
     */
    protected void doCameraSwitch() {
    }

    protected void onLongPressStart() {
    }

    protected void onLongPressEnd() {
    }

    /**
     * Runs first on the main queue when the first-draw event arrives.
     */
    protected void onFirstDrawFrame() {
    }

    /**
     * Runs after waitingFirstFrame is cleared.
     */
    protected void onFirstFrame() {
    }

    /**
     * Runs first in releaseCamera, before the orientation tracker stops.
     */
    protected void onPreRelease() {
    }

    protected void onZoom(float level) {
    }

    /**
     * Called once for each enabled status with a nonzero id, before its filter percentage is
     * applied.
     */
    protected void onEffectEnabled(EffectStatus effectStatus) {
    }

    /**
     * Result of a single tap on the touch-effect layer; false by default.
     */
    @CallSuper
    protected boolean handleSingleTap(MotionEvent event) {
        return false;
    }

    protected void setCameraPaused(boolean paused) {
    }

    /** A tap on the background focuses there; subclasses consume it first (true) to skip that. */
    @CallSuper
    protected boolean handleTouchDown(MotionEvent event) {
        handleTapFocus(event);
        return false;
    }

    /** Focuses the camera on the tapped point and shows the focus marker there. */
    protected void handleTapFocus(MotionEvent event) {
        if (this.cameraView == null || this.cameraContainer == null) {
            return;
        }
        this.lastManualFocusTime = System.currentTimeMillis();
        if (this.focusView != null) {
            this.focusView.showAt(event.getX(), event.getY());
        }
        CameraFocusHelper.getInstance().requestFocus(this.cameraView, new Point((int) event.getX(), (int) event.getY()),
                this.cameraContainer.getWidth(), this.cameraContainer.getHeight());
    }

    /** True blocks the shutter; nothing is busy here. */
    protected boolean isBusy() {
        return false;
    }

    /**
     * True between onPause and onResume.
     */
    protected final boolean isPaused() {
        return this.paused;
    }

    /**
     * May return null before the view is built or after a release.
     */
    protected CameraViewHost getMFuCameraView() {
        return this.cameraView;
    }

    /** A view inflated ahead of time replaces the content layout when there is one. */
    @Override
    protected View createContentView() {
        return getAsyncInflatedView();
    }

    @Nullable
    protected View getAsyncInflatedView() {
        return null;
    }

    /**
     * Runs on the main thread after the first rendered frame of each open.
     */
    protected void onCameraOpened() {
    }

    protected void onCameraStopping() {
    }

    protected void onSurfaceLost() {
    }

    protected boolean tryHandleBack(boolean flag) {
        return false;
    }

    /**
     * Asks tryHandleBack with false; false by default.
     */
    protected boolean shouldHandleBack() {
        return tryHandleBack(false);
    }

    protected boolean canDismissOverlay() {
        return false;
    }

    protected void onCameraModeChanged(int mode, boolean flag) {
    }

    protected void hideControls() {
    }

    protected void setControlsAlpha(float alpha) {
    }

    protected void onLightModeReset() {
    }

    protected boolean updateH5EntranceVisibility() {
        return false;
    }

    /**
     * Returns an empty object here; the arguments are unused.
     */
    protected JSONObject buildFramereportJson(int param, boolean regenerateUuid) {
        return new JSONObject();
    }

    protected void onUiReady() {
    }

    protected void closeFilterPanelIfShown() {
    }

    protected boolean isTouchBlocked() {
        return false;
    }

    protected void setupSubclassUi() {
    }

    protected void setUiVisible(boolean visible) {
    }

    protected void handleEffectChange(EffectSelectEvent event) {
    }

    /** Space below the camera preview; none here. */
    protected int computeBottomHeight() {
        return 0;
    }

    protected void onTouchUp(MotionEvent event) {
    }

    /**
     * Does nothing here.
     */
    public void onDisplayOrientationChanged(int orientation) {
    }
}
