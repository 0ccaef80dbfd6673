/*
 * Runs face, hand, skeleton and attribute detection on camera frames through a CvlibManager on its
 * own "face_detect" thread, and rescales the cached results into caller coordinates. Callers hand
 * frames in through detectFrame or pushData, which post messages to MainHandler on that thread.
 * processFrame turns a frame into an RGBA buffer at the detect size, runs doDetect and stores
 * lastResult under the instance lock; the circulator path instead writes straight into the frame's
 * own DetectResult and dispatches it to listeners. fillResult, getFaceAttributes and
 * getFaceCenters later read lastResult and map it to a requested output size. When
 * systemDetectEnabled is set, frames that arrive before the worker is ready go to the Android
 * system detector on a separate CycleHandler thread.
 */
package com.lm.faceutil;

import android.graphics.PointF;
import android.graphics.Rect;
import android.media.FaceDetector;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import androidx.annotation.WorkerThread;

import com.lm.camerabase.config.AppContext;
import com.lm.camerabase.common.DataCirculator;
import com.lm.camerabase.common.FrameSpec;
import com.lm.camerabase.common.Rotation;
import com.lm.camerabase.detect.DetectEngine;
import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.detect.FaceAttributes;
import com.lm.camerabase.detect.FaceOptions;
import com.lm.camerabase.detect.FaceResult;
import com.lm.camerabase.detect.FaceSlot;
import com.lm.camerabase.detect.ImageFrame;
import com.lm.camerabase.detect.PointInfo;
import com.lm.camerabase.detect.SampleSizeHelper;
import com.lm.camerabase.event2.EventBus;
import com.lm.camerabase.event2.EventMessage;
import com.lm.camerabase.frame.FrameInput;
import com.lm.camerabase.frame.Nv21FrameInput;
import com.lm.camerabase.render.FaceAwareFrame;
import com.lm.camerabase.utils.AspectRatioUtils;
import com.lm.camerabase.utils.FrameTimer;
import com.lm.camerabase.utils.Logger;
import com.lm.camerabase.utils.NativeYuvConverter;
import com.lm.cvlib.CvlibConfig;
import com.lm.cvlib.CvlibManager;
import com.lm.cvlib.common.TTAttribute;
import com.lm.cvlib.common.TTDetectResult;
import com.lm.cvlib.common.TTFaceAttributeInfo;
import com.lm.cvlib.common.TTFaceInfoBase;
import com.lm.cvlib.common.TTFaceInfoExtra;
import com.lm.cvlib.common.TTHand;
import com.lm.cvlib.common.TTPoint;
import com.lm.cvlib.common.TTPointFInfo;
import com.lm.cvlib.common.TTRect;
import com.lm.cvlib.common.TTSkeletonInfo;
import com.lm.cvlib.common.TTSkeletonResult;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 功能描述：人脸检测
 **/
public final class FuCvDetector implements DetectEngine, Runnable {

    /**
     * Source-retention annotation with no members, so it does not appear in compiled classes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Ratio {
    }

    /**
     * Created inside run() on the detect thread and set back to null when its looper ends. Each
     * setter checks it for null before posting: setMaxFaceCount then writes the field directly,
     * setParams parks the message in pendingMessage, and setSkeletonForceDetect, resumeDetection
     * and pushData drop the request.
     */
    Handler workHandler;               // Handler to detectFrame input
    /**
     * Null means no mode was chosen; run() then takes CvlibConfig.useFastFaceMode.
     */
    Boolean useFastFaceMode;

    /**
     * Starts at -1 so the first processFrame always sees a size change and computes the detect
     * size before converting anything.
     */
    int inputWidth = -1;            // Accepted input of FuCvDetector instance
    // Size of the image.
    int inputHeight = -1;
    /**
     * The direction we rotate the input frame (rotation-90, 180, 270)
     */
    private int mRotation = 0;
    /**
     * After we rotated input with {@code mRotation} variable, the actual
     * size we do detecting, this size is proportional to the input frame size
     */
    int previewWidth = -1;
    /**
     * previewWidth and previewHeight hold the scaled detect size from
     * SampleSizeHelper.calcDetectSize, and rgbaBuffer is sized from them at 4 bytes per pixel. The
     * circulator path overwrites both with previewSize.
     */
    int previewHeight = -1;
    /**
     * Reused by getOutputSize, which copies previewSize into it in place; processFrame replaces it
     * with a new Dimension when the detect size is recomputed.
     */
    private FrameSpec.Dimension outputSize; // Face detection result size

    /**
     * Created lazily by detectFrame on a "system-detect" HandlerThread while holding systemLock;
     * once created it stays for the life of the instance.
     */
    private Handler systemHandler;           // Handler to handle request to AndroidFaceDetector
    /**
     * Converted frame passed to doDetect; reallocated whenever previewWidth * previewHeight * 4
     * changes.
     */
    private ByteBuffer rgbaBuffer;          // Buffer storing rgba data for detecting

    /**
     * Guards ready, the creation of workHandler and the reset at thread exit; awaitReady waits on
     * it and run() notifies it.
     */
    private final Object readyLock = new Object();  // Lock to notify check worker handler is ready
    /**
     * True only between the handler being published in run() and the looper ending.
     */
    private boolean ready = false;
    /**
     * True while a frame is being detected; detectFrame does not queue a new request while it is
     * set, so frames arriving then are dropped.
     */
    boolean detecting = false;
    /**
     * Set to true once the constructor has built its helpers.
     */
    private boolean mInited = false;

    /**
     * Keyed by caller id, so adding again with the same id replaces the earlier callback. Values
     * are weak references: a callback nobody else holds is skipped by notifyCallbacks once
     * collected.
     */
    private ConcurrentHashMap<String, WeakReference<FinishCallback>> callbacks;

    /**
     * 是否退出检测线程
     */
    private boolean quitRequested = false;


    /**
     * Current options, replaced on the worker thread by ACTION_CHANGE_CONF. fillResult reads
     * maskOn and headTurned from it on the caller's thread.
     */
    public FaceOptions detectConfig = new FaceOptions();


    /*
     *Cached detection result and frame info; these field should be protected by itself lock
     */
    int lastFaceCount;
    /**
     * Readers copy this reference under synchronized(this) and then work on their local copy
     * outside the lock.
     */
    TTDetectResult lastResult;  // Previous detect result.
    /**
     * Holds a config message posted by setParams while workHandler is still null; run() sends it
     * as soon as the handler exists.
     */
    private volatile Message pendingMessage = null;
    /**
     * Direct copy of the RGBA frame behind lastResult, kept only while detectConfig.maskOn is set,
     * so fillResult can give callers the exact pixels that were detected.
     */
    private ByteBuffer cachedBuffer = null;
    /**
     * cachedWidth and cachedHeight are the size of the frame behind lastResult, and fillResult
     * maps coordinates from that size. A value of 0 or less makes fillResult fall back to
     * previewSize.
     */
    private int cachedWidth = 0;
    private int cachedHeight = 0;
    /**
     * When true, frames that arrive before the worker is ready go to the system detector instead
     * of being rejected.
     */
    private boolean systemDetectEnabled = false;
    /**
     * Passed to cvlibManager in run() only when it is non-zero.
     */
    private float faceSmoothLevel;

    /**
     * The thread to do actual detect and result caching.
     */
    private Thread mThread;
    /**
     * Log tag
     */
    private static final String TAG = "FuCvDetector";
    /**
     * A solution to mux android face detector and sensetime face detector.
     */
    volatile boolean useSystemFace = false;
    /**
     * Native converter that rotates and scales NV21 or RGBA input into rgbaBuffer; processFrame
     * recreates it if it is null.
     */
    private NativeYuvConverter imageConverter;
    /**
     * Faces from the system detector, in detect-size pixels. getFaceCenters reads them once and
     * then sets the field back to null.
     */
    FaceDetector.Face androidFaces[];
    /**
     * Wraps the system face detector and is used only while useSystemFace is set.
     */
    private FaceDetectorWrapper faceDetector;
    /**
     * Face direction of the first face in the latest detect, or -1 when it found no face.
     */
    int lastFaceDirection = -1;
    /**
     * Direction from the detect before that. When both fields match and are not -1, the next
     * detect reuses that direction instead of the one from toFaceDirection. Example: the first
     * frame with a face gives prev -1 and last 2, so the next frame still uses toFaceDirection; if
     * that frame also reports 2, then prev and last are both 2 and the third frame detects with
     * direction 2. A frame with no face resets both to -1.
     */
    int prevFaceDirection = -1;
    /**
     * Guards the creation of systemHandler and the messages posted to it.
     */
    private final Object systemLock = new Object();

    /**
     * Built at the start of run() and destroyed at its end; the MainHandler cases check it for
     * null before use.
     */
    public CvlibManager cvlibManager;

    /**
     * Upper bound on the faces filled into a result. It is changed through setMaxFaceCount.
     */
    int mMaxFaceCount = 5;

    //调试用的计时器
    FrameTimer detectTimer = new FrameTimer("detect_time");
    /**
     * Times fetching and converting the frame in processFrame, separately from detectTimer, which
     * times doDetect.
     */
    private FrameTimer yuvTimer = new FrameTimer("yuv2Rgba_time");

    /**
     * Passed to cvlibManager.resizeSkeleton once the manager exists in run().
     */
    private int skeletonSize = 1;

    /**
     * Follows config.cheekPuffed after every config change. The suspend and resume cases touch
     * ability 8192 only while it is true.
     */
    boolean skeletonEnabled = false;
    /**
     * Last requested force-detect flag. It is applied to the library when the skeleton turns on,
     * or straight away if it changes while the skeleton is on.
     */
    boolean skeletonForceDetect = false;
    /**
     * Tracks suspend and resume requests so repeated ones are ignored, and so that turning the
     * skeleton on later applies the current suspended state.
     */
    boolean abilitySuspended = false;

    private long lastCheckTime = 0;

    /**
     * 检测用的预览尺寸
     */
    AspectRatioUtils.Size previewSize = new AspectRatioUtils.Size();


    // ==========================fps 计算============
    long lastFpsTime = 0;
    /**
     * Counts circulator detects since the last publish of event 24, which happens about once per
     * second and resets the count.
     */
    int frameCounter = 0;
    //==============================================================================================

    /**
     * Worker thread itself.
     *
     * @Note It'll block in this method until the looper quits
     */
    @Override
    public void run() {
        // Everything before Looper.loop() runs on the face_detect thread. The CvlibManager is
        // built before the handler is published, so every message the handler processes finds the
        // manager already created.
        Logger.debug(TAG, "Detect thread entering");
        //默认使用配置中的快速人脸模式
        if (useFastFaceMode == null) {
            // An explicit value set before the thread reaches this point is kept.
            useFastFaceMode = CvlibConfig.useFastFaceMode;
        }
        //获取CvlibManger的实例
        cvlibManager = new CvlibManager.Builder()
                .context(AppContext.mContext)
                .detectVideo()
                //初始化的时候加载face detect能力
                .detectFace()
                .create();

        //创建消息循环
        Looper.prepare();

        // Captured under the lock so the choice to enter the loop matches the choice to publish
        // the handler.
        boolean quit;
        // Creating workHandler, replaying pendingMessage and setting ready happen in one locked
        // step, so awaitReady, which waits on the same lock, wakes only after the handler exists
        // and any parked config is already queued ahead of later messages.
        synchronized (readyLock) {
            if (!(quit = quitRequested)) {
                // 在检测线程中创建handler，其他线程通过它发送消息给检测线程
                workHandler = new MainHandler(this);
                // there is a pending request, sending out
                if (pendingMessage != null) {
                    // sendMessage sets this handler as the target, so a message obtained while
                    // workHandler was still null is delivered here as ACTION_CHANGE_CONF.
                    workHandler.sendMessage(pendingMessage);
                }
                // From here on detectFrame can queue cvlib requests instead of returning false.
                ready = true;
                // 通知Handler初始化完成，其他线程可以通过这个Handler发送消息给当前线程的局部队列了
                readyLock.notify();
            }
        }

        //设置人脸平滑的程度
        if (faceSmoothLevel != 0) {
            // Left at the library's own setting when the level is 0.
            cvlibManager.setTtFaceSmoothLevel(faceSmoothLevel);
        }
        // Applied after the handler is published, so messages posted in the meantime wait in the
        // queue until the loop starts.
        this.cvlibManager.resizeSkeleton(skeletonSize);

        // loop不能放在synchronized代码块中，会锁死其他线程的处理
        if (!quit) {
            //进入消息循环
            Looper.loop();
        }

        /*
         *Post detecting process, restore, clean, etc..
         */
        Logger.debug(TAG, "Detect thread exiting");
        // Reset under readyLock, so detectFrame, which checks ready under the same lock, returns
        // false afterwards, and the setters find workHandler null and stop posting.
        synchronized (readyLock) {
            detecting = false;
            ready = false;
            workHandler = null;
        }
        // The native library is released on the detect thread after the loop ends.
        if (cvlibManager != null) {
            cvlibManager.destroy();
            cvlibManager = null;
        }
    }

    /**
     * Private, so the only instance comes from InstanceHolder. It starts the detect thread at
     * once, and the worker cannot take messages until run() sets ready; call awaitReady to wait
     * for that.
     */
    private FuCvDetector() {

        if (workHandler != null) {
            throw new RuntimeException("Face detector already initialized!");
        }

        // Must exist before the thread starts, because processFrame calls notifyCallbacks on it.
        callbacks = new ConcurrentHashMap<>();

        // 创建nv21转化为rgba的工具类
        imageConverter = new NativeYuvConverter();

        //设置cvlib的log
        CvlibManager.setLogger(new CvlibManager.ICvlibLog() {
            // Forwards each cvlib log level to the app's Logger with the same tag and message.
            @Override
            public void i(String tag, String message) {
                Logger.info(tag, message);
            }

            @Override
            public void e(String tag, String message) {
                Logger.error(tag, message);
            }

            @Override
            public void e(String tag, String message, Throwable throwable) {
                Logger.error(tag, message, throwable);
            }

            @Override
            public void d(String tag, String message) {
                Logger.error(tag, message);
            }
        });


        // 创建系统的人脸检测对象
        faceDetector = new FaceDetectorWrapper();
        mInited = true;
        // 不退出检测线程
        quitRequested = false;
        // 在子线程中运行当前类的run方法
        mThread = new Thread(this, "face_detect");
        // All fields are set before start(), and Thread.start makes those writes visible to run()
        // on the new thread.
        mThread.start();
    }

    /**
     * Holder idiom: the JVM builds the instance, and so starts the detect thread, on first access
     * to InstanceHolder.instance, and class initialization runs only once.
     */
    public static final class InstanceHolder {
        public static final FuCvDetector instance = new FuCvDetector();
    }

    /**
     * Stores only a weak reference, so the detector does not keep the callback alive; callers must
     * hold their own strong reference for onFinish to keep firing.
     */
    @Override
    public void addCallback(String id, FinishCallback callback) {
        callbacks.put(id, new WeakReference<>(callback));
        for (Map.Entry<String, WeakReference<FinishCallback>> entry : callbacks.entrySet()) {
            if (entry.getValue() == null)
                callbacks.remove(entry.getKey());
        }
    }


    /**
     * Clears the cached detect results.
     */
    @Override
    public void release() {
        // If the system path was ever used, clearing lastResult and androidFaces is posted to its
        // thread; otherwise lastResult is nulled here.
        if (systemHandler != null) {
            synchronized (systemLock) {
                if (systemHandler != null) {
                    systemHandler.obtainMessage(CycleHandler.ACTION_RELEASE_REFERENCE).sendToTarget();
                }
            }
        } else {
            lastResult = null;
        }
        // Zeroes counts and native handles on whatever result is still cached, so fillResult
        // reports no faces or hands even before the posted release message runs.
        synchronized (this) {
            if (lastResult != null) {
                lastResult.faceCount = 0;
                lastResult.handCount = 0;
                lastResult.cvResultHandle = 0;
                lastResult.cvFaceFittingResultHandle = 0;
            }
        }
    }

    /**
     * Blocks the calling thread until run() has published workHandler. An interrupt is printed and
     * the wait goes on, so the method returns only once ready is true.
     */
    public void awaitReady() {
        synchronized (readyLock) {
            while (!ready) {
                try {
                    readyLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A max of 0 becomes 1; other values pass through unchanged. Once the worker runs, the change
     * goes through the queue so it is ordered after frames already posted; before that the field
     * is written directly.
     */
    @Override
    public void setMaxFaceCount(int max) {
        // 至少检测一张人脸
        if (max == 0) max = 1;
        if (workHandler != null) {
            workHandler.sendMessage(Message.obtain(workHandler, MainHandler.ACTION_UPDATE_FACE_MAX, max, 0));
        } else {
            mMaxFaceCount = max;
        }
    }

    /**
     * Before the handler exists only the newest config is kept, because each call replaces
     * pendingMessage.
     */
    @Override
    public void setParams(FaceOptions config) {
        // Since config pushing can be more than once, we have to ensure
        // the latest config can take effect the last
        if (workHandler != null) {
            workHandler.removeMessages(MainHandler.ACTION_CHANGE_CONF);
            workHandler.sendMessage(Message.obtain(workHandler, MainHandler.ACTION_CHANGE_CONF, 0, 0, config.copy()));
        } else {
            pendingMessage = Message.obtain(workHandler, MainHandler.ACTION_CHANGE_CONF, 0, 0, config.copy());
        }
    }


    /**
     * Returns false when the frame was not queued for cvlib, either because it went to the system
     * detector or because the worker is not ready. Returns true otherwise, including when the
     * frame is skipped because a detect is running or the system detector is active.
     */
    @Override
    public boolean detectFrame(FrameInput frame, Rotation rotation) {

        // ready is read here without the lock; the else branch checks it again under readyLock
        // before anything is posted to workHandler.
        if (!ready && systemDetectEnabled) {
            DetectRequest request = new DetectRequest();
            request.frame = frame;
            request.rotation = rotation;
            // Direction 1 maps through toFaceDirection to face direction 0.
            request.direction = 1;
            // If we are not ready, use system face detector

            synchronized (systemLock) {
                // The system thread and handler are created once, on the first frame that takes
                // this path.
                if (systemHandler == null) {
                    HandlerThread handlerThread = new HandlerThread("system-detect");
                    handlerThread.start();
                    systemHandler = new CycleHandler(handlerThread.getLooper(), this);
                }

                // Only the newest request waits for the system detector, so a slow detect drops
                // older frames instead of building a backlog.
                systemHandler.removeMessages(CycleHandler.ACTION_UPDATE_FACE_RESULT);
                systemHandler.obtainMessage(CycleHandler.ACTION_UPDATE_FACE_RESULT, request).sendToTarget();
                return false;
            }
        } else {
            synchronized (readyLock) {
                if (!ready) return false; // We cannot use any detector if we are not ready
            }
        }

        // Frames are ignored while a cvlib detect is running or the system detector is in use.
        if (!detecting && !useSystemFace) {
            DetectRequest request = new DetectRequest();
            request.rotation = rotation;
            request.frame = frame;
            request.direction = 1;
            // At most one detect request waits in the queue; a newer frame replaces one that has
            // not yet been processed.
            workHandler.removeMessages(MainHandler.ACTION_HANDLE_DETECT);
            workHandler.sendMessage(Message.obtain(workHandler, MainHandler.ACTION_HANDLE_DETECT, 0, 0, request));
            return true;
        }
        return true;
    }

    /**
     * Gender and age attributes of the faces in the latest detect result.
     *
     * @return An empty result if there is no detect result yet.
     */
    public FaceResult getFaceAttributes() {
        // Faces without attributes keep id -1 and confidence 0. A gender label of "male" gives 1,
        // "female" gives 0 and any other label gives 2, while the age label is parsed into
        // confidences.
        FaceResult answer = new FaceResult();
        TTDetectResult last;
        synchronized (this) {
            last = lastResult;
        }
        if (last == null) return answer;

        int faceCount = last.faceCount;
        float[] confidences = new float[faceCount];
        int[] ids = new int[faceCount];

        for (int j = 0; j < faceCount; j++) {
            confidences[j] = 0f;
            ids[j] = -1;
        }

        // Only the first min(faceAttributeCount, faceCount) faces are scanned. For example, 3
        // faces with 2 attribute entries leave the third at -1 and 0.
        for (int i = 0; i < Math.min(last.faceAttributeCount, faceCount); i++) {
            TTFaceAttributeInfo info = last.attributeInfos[i];
            for (TTAttribute attribute : info.attributes) {
                if (attribute == null) continue;
                if ("gender".equals(attribute.category)) {
                    if ("male".equals(attribute.label)) ids[i] = 1;
                    else if ("female".equals(attribute.label)) ids[i] = 0;
                    else ids[i] = 2;
                }

                if ("age".equals(attribute.category)) {
                    // An age label that is not a number makes Float.valueOf throw
                    // NumberFormatException out of this method.
                    confidences[i] = Float.valueOf(attribute.label);
                }
            }
        }

        answer.confidences = confidences;
        answer.faceCount = faceCount;
        answer.ids = ids;
        return answer;
    }

    /**
     * 对检测结果进行填充
     */
    @Override
    public int fillResult(DetectResult result, int width, int height) {

        //cache 宽高
        if (cachedWidth <= 0) {
            // Before any detect has cached a size, previewSize supplies the source size used for
            // scaling below.
            cachedWidth = previewSize.width;
        }
        if (cachedHeight <= 0) {
            cachedHeight = previewSize.height;
        }

        TTDetectResult last;
        int cw, ch;

        // The result reference, its size and the mask copy are read under the same lock
        // processFrame stores them with, so all three describe the same detected frame.
        synchronized (this) {
            //缓存检测结果
            last = lastResult;
            cw = cachedWidth;
            ch = cachedHeight;
            /* Copy the cached frame into the result */
            result.rowStride = cachedWidth;
            // rowStride and pixelStride carry the cached width and height, the same way the
            // circulator path fills them.
            result.pixelStride = cachedHeight;

            // The destination is reallocated only when its capacity differs. After the copy its
            // position is set back to 0 so readers start at the first byte.
            if (detectConfig.maskOn && cachedBuffer != null) {
                if (result.yuvBuffer == null || result.yuvBuffer.capacity() != cachedBuffer.capacity()) {
                    result.yuvBuffer = ByteBuffer.allocateDirect(cachedBuffer.capacity());
                }
                result.yuvBuffer.clear();
                cachedBuffer.position(0);
                result.yuvBuffer.put(cachedBuffer);

                //同步图片的宽和高
                result.rowStride = cachedWidth;
                result.pixelStride = cachedHeight;
                result.yuvBuffer.position(0);
            } else if (result.yuvBuffer != null && result.yuvBuffer.capacity() > 0) {
                // Without a mask copy, an existing buffer's position is moved to its capacity, so
                // it has no remaining bytes to read.
                result.yuvBuffer.position(result.yuvBuffer.capacity());
            }
        }

        // actionInfo is replaced only when headTurned is set and the library produced a background
        // mask; the frame wraps the mask bytes at the library's fixed mask size, with
        // previewHeight and previewWidth in top and left.
        if ((!detectConfig.headTurned) || last == null || (!last.hasCvBgMask) || last.cvBagMask == null) {
            result.actionInfo.reset();
        } else {
            ImageFrame ImageFrame = new ImageFrame();
            ImageFrame.data = last.cvBagMask;
            ImageFrame.width = TTDetectResult.BgMask_W;
            ImageFrame.height = TTDetectResult.BgMsk_H;
            ImageFrame.top = previewHeight;
            ImageFrame.left = previewWidth;
            ImageFrame.mirrored = false;
            result.actionInfo = ImageFrame;
        }

        int moveH = 0;
        int moveV = 0;

        // Scales the cached frame so it covers the output while keeping its aspect ratio, then
        // shifts by half the overflow to center the crop. Example: a 720x1280 cache on a 1080x1080
        // output gives realH = 1080 / 0.5625 = 1920 and moveV = 420, so a point at y = 640 lands
        // at 640 / 1280 * 1920 - 420 = 540, the output's middle.
        float frameWidthF = cw;
        float frameHeightF = ch;
        float aspectCached = frameWidthF / frameHeightF;
        float aspectOutput = (float) width / height;
        if (aspectCached > aspectOutput) {
            int realW = (int) (aspectCached * height);
            moveH = (realW - width) / 2;
            width = realW;
        } else if (aspectCached < aspectOutput) {
            int realH = (int) (width / aspectCached);
            moveV = (realH - height) / 2;
            height = realH;
        }

        TTFaceInfoBase[] infoBases = null;
        int byteCount = 0;

        // Only resultCode 0 is used as a detection; any other code, or no result at all, reports
        // no frame and no hands.
        if (last != null && last.resultCode == 0) {
            //人脸个数
            result.faceCount = last.faceCount;
            //人脸基本信息
            infoBases = last.faceInfoBases;
            if (last.faceCount == 0) {
                //没有人脸
                result.hasFrame = false;
            } else {
                //有人脸
                result.hasFrame = last.faceExtraCount != 0;
                // Number of faces actually filled: at most mMaxFaceCount, so 7 detected faces with
                // a limit of 5 fill 5. It is also the value returned.
                byteCount = Math.min(mMaxFaceCount, last.faceCount);

                for (int i = 0; i < byteCount; i++) {
                    // The landmark count is capped by both the library's point array and the
                    // result's landmark array, so neither is overrun.
                    int size = infoBases[i].points_array.length;
                    //按输出尺寸计算人脸关键点的位置
                    size = Math.min(size, result.faces[i].landmarks.length);
                    TTFaceInfoExtra extraInfo = last.faceInfoExtras[i];
                    TTFaceInfoBase baseInfo = last.faceInfoBases[i];

                    //额外关键点：眉毛、眼睛、嘴唇
                    if (extraInfo != null && i < last.faceExtraCount) {

                        // The extra points are copied with fixed counts of 13, 22 and 64, so both
                        // source and destination arrays must hold at least that many. Eyebrow
                        // points go into lipOuterPoints and lipInnerPoints, eye points into the
                        // eye arrays and lips into contourPoints.
                        PointF[] browLeftPoints = result.faces[i].lipOuterPoints;
                        PointF[] browRightPoints = result.faces[i].lipInnerPoints;
                        PointF[] eyeLeftPoints = result.faces[i].leftEyePoints;
                        PointF[] eyeRightPoints = result.faces[i].rightEyePoints;
                        PointF[] lipsPoints = result.faces[i].contourPoints;

                        TTPoint[] eyebrowLeft = extraInfo.eyebrowLeft;
                        TTPoint[] eyebrowRight = extraInfo.eyebrowRight;
                        TTPoint[] eyeLeft = extraInfo.eyeLeft;
                        TTPoint[] eyeRight = extraInfo.eyeRight;
                        TTPoint[] lips = extraInfo.lips;

                        // Each point is mapped as x / frameWidthF * width - moveH, and likewise
                        // for y with height and moveV.
                        for (int j = 0; j < 13; j++) {
                            browLeftPoints[j].x = (eyebrowLeft[j].x / frameWidthF) * width - moveH;
                            browLeftPoints[j].y = (eyebrowLeft[j].y / frameHeightF) * height - moveV;
                            browRightPoints[j].x = (eyebrowRight[j].x / frameWidthF) * width - moveH;
                            browRightPoints[j].y = (eyebrowRight[j].y / frameHeightF) * height - moveV;
                        }
                        for (int j = 0; j < 22; j++) {
                            eyeLeftPoints[j].x = (eyeLeft[j].x / frameWidthF) * width - moveH;
                            eyeLeftPoints[j].y = (eyeLeft[j].y / frameHeightF) * height - moveV;
                            eyeRightPoints[j].x = (eyeRight[j].x / frameWidthF) * width - moveH;
                            eyeRightPoints[j].y = (eyeRight[j].y / frameHeightF) * height - moveV;
                        }

                        for (int j = 0; j < 64; j++) {
                            lipsPoints[j].x = (lips[j].x / frameWidthF) * width - moveH;
                            lipsPoints[j].y = (lips[j].y / frameHeightF) * height - moveV;
                        }
                    }

                    for (int j = 0; j < size; j++) {
                        result.faces[i].landmarks[j].x = (infoBases[i].points_array[j].x / frameWidthF) * width - moveH;
                        result.faces[i].landmarks[j].y = (infoBases[i].points_array[j].y / frameHeightF) * height - moveV;
                    }

                    result.faces[i].update();
                    //人脸id
                    result.faces[i].trackId = baseInfo.ID;
                    result.faces[i].setPose(baseInfo.pitch, baseInfo.yaw, baseInfo.roll);
                    result.faces[i].eyeDist = baseInfo.eye_dist;

                    //人脸rect
                    TTRect rect = baseInfo.rect;

                    // Integer math multiplies before dividing to keep precision: left 100 with an
                    // expanded width of 1920 and cw 720 gives 266 before the shift.
                    if (rect != null) {
                        int left = (rect.left * width / cw) - moveH;
                        int top = (rect.top * height / ch) - moveV;
                        int faceRight = (rect.right * width / cw) - moveH;
                        int faceBottom = (rect.bottom * height / ch) - moveV;
                        result.faces[i].setFaceRect(left, top, faceRight, faceBottom);
                        // The first face's box is also copied into result.faceRect.
                        if (i == 0) {
                            result.faceRect.set(left, top, faceRight, faceBottom);
                        }
                    }
                }
            }
        } else {
            result.hasFrame = false;
            result.handCount = 0;
        }
        // Replaces the library count set above with the number actually filled, so faceCount is at
        // most mMaxFaceCount.
        result.faceCount = byteCount;
        if (result.faceCount > 0) {
            // The face action comes from the first face only.
            result.faceAction = last.faceInfoBases[0].getSensetimeDefAction();
        }


        //填充检测结果信息，例如手部检测，人体关键点检测
        int handCount;
        if (last != null && last.resultCode == 0 && last.handCount > 0) {

            //最多处理5只手
            TTHand[] handArray = last.hands;

            // result.hands must have at least this many entries, up to 5.
            handCount = Math.min(5, last.handCount);

            for (int i = 0; i < handCount; i++) {

                Rect handRect = result.hands[i].mRect;
                TTRect handRect2 = handArray[i].rect;

                // Hand boxes use the same integer scale-and-shift as face boxes.
                handRect.top = (handRect2.top * height / ch) - moveV;
                handRect.bottom = (handRect2.bottom * height / ch) - moveV;
                handRect.left = (handRect2.left * width / cw) - moveH;
                handRect.right = (handRect2.right * width / cw) - moveH;
            }
        } else {
            //没有检测到手
            result.actionFlags = 0;
            // Also resets actionFlags, which would otherwise keep the value from an earlier call.
            result.handCount = 0;
            handCount = 0;
        }
        result.handCount = handCount;
        if (result.handCount > 0) {
            // The action flags come from the first hand only.
            result.actionFlags = last.hands[0].getSensetimeDefAction();
        }
        // Handles and attributes are copied whenever any result exists, even when resultCode is
        // not 0.
        if (last != null) {

            result.cvResultHandle = last.cvResultHandle;
            result.cvFaceFittingResultHandle = last.cvFaceFittingResultHandle;
            if (last.faceAttributeCount > 0) {
                result.extraInfos = new FaceAttributes[last.faceAttributeCount];
                for (int i = 0; i < result.extraInfos.length; i++) {
                    TTFaceAttributeInfo attributeInfo = last.attributeInfos[i];
                    FaceAttributes faceAttributes = new FaceAttributes();
                    faceAttributes.attributeCount = attributeInfo.attributeCount;
                    // Each attribute is copied field by field into new objects, so
                    // result.extraInfos does not share Attribute objects with the library result.
                    faceAttributes.attributes = new FaceAttributes.Attribute[faceAttributes.attributeCount];
                    for (int j = 0; j < faceAttributes.attributeCount; j++) {
                        TTAttribute srcAttribute = attributeInfo.attributes[j];
                        FaceAttributes.Attribute desAttribute = new FaceAttributes.Attribute();
                        desAttribute.category = srcAttribute.category;
                        desAttribute.label = srcAttribute.label;
                        desAttribute.score = srcAttribute.score;
                        faceAttributes.attributes[j] = desAttribute;
                    }
                    result.extraInfos[i] = faceAttributes;
                }
            }
        }

        // The skeleton count is not capped, so result.frameCounter.faces must hold as many entries
        // as the library reports.
        if (last != null && last.resultCode == 0 && last.skeletonResult.count > 0) {
            // Skeleton boxes and points use the same mapping as faces. The points per skeleton
            // follow the library's array length, so each FaceSlot.points must be at least that
            // long.
            TTSkeletonResult skeletonResult = last.skeletonResult;
            result.frameCounter.count = last.skeletonResult.count;
            for (int i = 0; i < skeletonResult.count; i++) {
                TTSkeletonInfo skeletonInfo = skeletonResult.infos[i];
                FaceSlot faceSlot = result.frameCounter.faces[i];
                faceSlot.id = skeletonInfo.getID();
                Rect handRect = skeletonInfo.getRect();
                faceSlot.rect.top = (handRect.top * height / ch) - moveV;
                faceSlot.rect.bottom = (handRect.bottom * height / ch) - moveV;
                faceSlot.rect.left = (handRect.left * width / cw) - moveH;
                faceSlot.rect.right = (handRect.right * width / cw) - moveH;
                for (int j = 0; j < skeletonInfo.getPoints().length; ++j) {
                    TTPointFInfo point = skeletonInfo.getPoints()[j];
                    PointInfo pointInfo = faceSlot.points[j];
                    pointInfo.point.x = point.point.x / frameWidthF * width - moveH;
                    pointInfo.point.y = point.point.y / frameHeightF * height - moveV;
                    pointInfo.isDetect = point.isDetect;
                }
            }
        } else {
            // A missing result or a failed detect clears the skeleton count, so stale skeleton
            // entries are not read.
            result.frameCounter.count = 0;
        }
        // Returns the number of faces filled, 0 when none.
        return result.faceCount > 0 ? byteCount : 0;
    }

    /*
     * 人脸中心点；没有检测结果时使用系统人脸检测的结果
     */
    public PointF[] getFaceCenters(int width, int height) {
        // Maps from the detect size previewWidth x previewHeight, not from the cached size that
        // fillResult uses.
        TTDetectResult last;
        synchronized (this) {
            last = lastResult;
        }
        int count = last != null && last.resultCode == 0 ? last.faceCount : 0;
        count = Math.min(mMaxFaceCount, count);

        PointF faceArr[] = null;
        // Same centered aspect-fill shift as in fillResult, computed from the detect size's aspect
        // ratio.
        int moveH = 0;
        int moveV = 0;
        int pw = previewWidth;
        int ph = previewHeight;

        //检测尺寸的ratio
        float ratioPreview = (float) pw / ph;

        //显示的ratio
        float ratioShow = (float) width / height;

        //先比较长宽比值偏大的
        if (ratioPreview > ratioShow) {
            int realWidth = (int) (ratioPreview * height);
            moveH = (realWidth - width) / 2;
            width = realWidth;
        } else if (ratioPreview < ratioShow) {
            int realHeight = (int) (width / ratioPreview);
            moveV = (realHeight - height) / 2;
            height = realHeight;
        }

        if (count > 0) {
            List<PointF> centers = new ArrayList<>(count);
            for (int index = 0; index < count; index++) {
                TTFaceInfoBase base = last.faceInfoBases[index];
                // Stops at the first missing face info, and a face with a null rect is skipped, so
                // the array can be shorter than count.
                if (base == null) {
                    break;
                }
                // The y value divides top + bottom by 2.3 rather than 2: top 100 and bottom 200 in
                // output space give 130.4 instead of 150.
                TTRect rect = base.rect;
                if (rect != null) {
                    float left = (rect.left * 1.0f) / pw * width - moveH;
                    float top = (rect.top * 1.0f) / ph * height - moveV;
                    float right = (rect.right * 1.0f) / pw * width - moveH;
                    float bottom = (rect.bottom * 1.0f) / ph * height - moveV;
                    /*纵向的中心点稍靠上一些*/
                    centers.add(new PointF((left + right) / 2.0f, (top + bottom) / 2.3f));
                }
            }
            // The array is sized to the centers actually added.
            return centers.toArray(new PointF[centers.size()]);
        } else if ((androidFaces != null)) {

            // Used only when cvlib has no faces. The system faces are cleared after this read, so
            // a second call returns null until the system detector runs again.
            faceArr = new PointF[androidFaces.length];
            for (int i = 0; i < androidFaces.length; i++) {
                faceArr[i] = new PointF();
                androidFaces[i].getMidPoint(faceArr[i]);
                // getMidPoint gives detect-size pixels, which are mapped like the cvlib boxes.
                faceArr[i].x = faceArr[i].x / pw * width - moveH; //center point
                faceArr[i].y = faceArr[i].y / ph * height - moveV;
            }
            androidFaces = null;
        }

        // Null, not an empty array, when neither cvlib nor the system detector has faces.
        return faceArr;
    }

    /**
     * Copies previewSize into a reused Dimension, so repeated calls return the same object,
     * updated in place.
     */
    @Override
    public FrameSpec.Dimension getOutputSize() {
        if (previewSize != null) {
            if (outputSize != null) {
                outputSize.width = previewSize.width;
                outputSize.height = previewSize.height;
            } else {
                outputSize = new FrameSpec.Dimension(previewSize.width, previewSize.height);
            }
        }
        return outputSize;
    }

    /**
     * Filled by toFaceDirection; the detect paths read only faceDirection.
     */
    static final class DirectionInfo {
        int faceDirection; // 此方向为检测人脸的方向
        int deviceDirection;
    }

    /**
     * One queued frame for processFrame. direction goes to toFaceDirection and must be 0 to 3.
     */
    static final class DetectRequest {
        Rotation rotation;
        FrameInput frame;
        int direction; //方向
    }

    /**
     * Called on the face_detect thread for ACTION_HANDLE_DETECT and on the system-detect thread
     * for the system path, and both write the same fields. Steps: lock the frame, update the
     * detect size, convert into rgbaBuffer, unlock, then run either the system detector or cvlib
     * and store the result.
     */
    @WorkerThread
    final void processFrame(DetectRequest request) {
        // Event 16 is published on every call, including calls that return early; event 29 is
        // published only after a cvlib detect.
        EventBus.instance.publisher.publish(EventMessage.obtain(16, 0));
        detecting = true;
        long start = System.currentTimeMillis();
        yuvTimer.startTime = SystemClock.elapsedRealtime();
        // lockInfo is paired with unlockInfo on every path, and the frame is unlocked before
        // detection so it is held only while its pixels are copied.
        FrameInput.Info info = request.frame.lockInfo();

        if (!request.frame.isValid()) {
            //处理图帧异常问题
            request.frame.unlockInfo();
            detecting = false;
            return;
        }

        // A preprocessed frame already holds data in the form to detect, so it is copied as it is
        // instead of being converted.
        boolean byteBufferNeedRebuild = request.frame.isPreprocessed();
        ByteBuffer buffer = info.data;
        int inputWidth = info.width;
        int inputHeight = info.height;
        // Keeps the angle below 360, so 450 becomes 90.
        int rotate = info.rotation % 360;
        Rotation rotated = request.rotation;

        //在转换的对象和大小出现了变化，需要重新计算检测尺寸
        if (FuCvDetector.this.inputWidth != inputWidth
                || FuCvDetector.this.inputHeight != inputHeight
                || mRotation != rotated.asInt()) {
            // When the input size or rotation changes and hairCovered is set, the slam ability is
            // turned off and on again.
            if (detectConfig.hairCovered) {
                //重置slam能力
                if (cvlibManager != null) {
                    CvlibManager.Ability ability = cvlibManager.editAbility();
                    ability.setEnableSlam(false);
                    ability.commit();
                    ability.setEnableSlam(true);
                    ability.commit();
                }
            }

            //设置无需旋转可以直接设置
            if (previewWidth == inputWidth && previewHeight == inputHeight
                    && rotated.asInt() == 0) {
                // When the detect size already equals the input and there is no rotation, the
                // detect size is kept and only the input fields are updated.
                FuCvDetector.this.inputWidth = inputWidth;
                FuCvDetector.this.inputHeight = inputHeight;
                mRotation = rotated.asInt();
            } else {
                int tempDW = 0;
                int tempDH = 0;
                // For a 1280x720 input rotated by 90, 720x1280 is passed to calcDetectSize.
                if (rotated == Rotation.ROTATION_90 || rotated == Rotation.ROTATION_270) {
                    //旋转90或270度时宽高对调
                    tempDW = inputHeight;
                    tempDH = inputWidth;
                } else {
                    tempDW = inputWidth;
                    tempDH = inputHeight;
                }
                //计算检测用的缩放尺寸
                FrameSpec.Dimension dimension = SampleSizeHelper.calcDetectSize(tempDW, tempDH);
                // outputSize is rebuilt only here, when the detect size is recomputed.
                previewWidth = dimension.width;
                previewHeight = dimension.height;
                FuCvDetector.this.inputWidth = inputWidth;
                FuCvDetector.this.inputHeight = inputHeight;
                mRotation = rotated.asInt();
                outputSize = new FrameSpec.Dimension(previewWidth, previewHeight);
            }
        }

        int format = info.format;
        // 4 bytes per pixel, so a 360x640 detect size needs 921600 bytes.
        int outputBufferLen = previewWidth * previewHeight * 4;
        if (rgbaBuffer == null || rgbaBuffer.capacity() != outputBufferLen) {
            // Re-allocate data buffer in case mPreview Size changes. It is read through array(),
            // which a JVM's direct buffer lacks (ART's has one), so it is a heap buffer.
            rgbaBuffer = ByteBuffer.allocate(outputBufferLen).order(ByteOrder.nativeOrder());
            // The buffer is read from index 0 by the converters and by doDetect.
            rgbaBuffer.position(0);
        }
        if (byteBufferNeedRebuild) {
            //数据已是需要的格式，直接拷贝
            byte[] onPreview = buffer.array();
            byte[] rgbaArray = rgbaBuffer.array();
            // Larger preprocessed data gets a bigger heap buffer; its capacity then differs from
            // the computed length, so the next frame reallocates it at the normal size.
            if (onPreview.length > rgbaArray.length) {
                rgbaBuffer = ByteBuffer.allocate(onPreview.length);
                rgbaArray = rgbaBuffer.array();
            }
            System.arraycopy(onPreview, 0, rgbaArray, 0, onPreview.length);

        } else if (request.frame instanceof Nv21FrameInput) {
            //nv21数据直接转换方向和尺寸
            // 获取图像是否翻转
            boolean flip = info.flip;
            //根据旋转的角度确定要输出的数据的大小
            boolean rotationSize = (rotate / 90) % 2 != 0; //rotate 90
            // For 90 and 270 the destination dimensions are swapped: previewWidth 360,
            // previewHeight 640 and rotate 90 give destW 640 and destH 360.
            int destW = rotationSize ? previewHeight : previewWidth; //完成转换新的宽和高
            int destH = rotationSize ? previewWidth : previewHeight;
            //初始化转化为RGBA的工具类
            if (imageConverter == null) {
                imageConverter = new NativeYuvConverter();
            }
            //转化为输出的大小
            imageConverter.nv21RotateAndScaleToAbgrV2(buffer.array(), inputWidth, inputHeight, rotate, flip, rgbaBuffer.array(), destW, destH);
            // Rewound so doDetect reads from the start.
            rgbaBuffer.position(0);
            //标记该帧数据已被转换
            ((Nv21FrameInput) request.frame).converted = true;
        } else {

            // 获取图像是否翻转
            boolean flip = info.flip;

            // Only format code 42 is rotated and scaled here; any other format leaves rgbaBuffer
            // with its previous contents.
            if (format == 42) {
                //rgba数据旋转并缩放

                if (imageConverter == null) {
                    imageConverter = new NativeYuvConverter();
                }

                imageConverter.proxy.rgbaRotateAndScale(buffer.array(), FuCvDetector.this.inputWidth,
                        FuCvDetector.this.inputHeight, rotated.asInt(), flip, rgbaBuffer.array(), previewWidth,
                        previewHeight, imageConverter.proxy.getObjectPointer());
            }
        }
        // The frame is released before detection, so its producer can reuse it while doDetect
        // runs.
        request.frame.unlockInfo();
        int fetchFrameTime = (int) (System.currentTimeMillis() - start);
        yuvTimer.recordElapsed();

        // Set only by CycleHandler before it calls in. This path clears lastResult so fillResult
        // reports nothing, stores the system faces for getFaceCenters, and resets the flag so
        // later calls use cvlib again.
        if (useSystemFace) { //使用系统人脸检测
            lastResult = null;
            androidFaces = faceDetector.detectFaces(rgbaBuffer, previewWidth, previewHeight);
            detecting = false;
            lastFaceDirection = -1;
            notifyCallbacks();
            useSystemFace = false;
            return;
        }

        // Without a manager the callbacks still run, so waiters are told that this frame is done.
        if (cvlibManager == null) {
            detecting = false;
            lastFaceDirection = -1;
            notifyCallbacks();
            return;
        }

        start = System.currentTimeMillis();
        detectTimer.startTime = SystemClock.elapsedRealtime();
        // Rewound again after conversion so doDetect reads the buffer from the start.
        rgbaBuffer.position(0);
        DirectionInfo directionInfo = toFaceDirection(request.direction); //旋转角度

        // Reuses the last face direction once two detects in a row reported it; otherwise the
        // direction from toFaceDirection is used.
        int actualFaceDirection = prevFaceDirection == lastFaceDirection && lastFaceDirection != -1 ? lastFaceDirection : directionInfo.faceDirection;
        TTDetectResult result = cvlibManager.doDetect(rgbaBuffer.array(), 0, actualFaceDirection, previewWidth, previewHeight);
        // Only the first face's direction is tracked; a frame with no face resets both fields.
        if (result.faceCount > 0 && result.faceInfoBases.length > 0) {
            prevFaceDirection = lastFaceDirection;
            lastFaceDirection = result.faceInfoBases[0].faceDirection;
        } else {
            lastFaceDirection = -1;
            prevFaceDirection = -1;
        }
        int detectFacesTime = (int) (System.currentTimeMillis() - start);
        detectTimer.recordElapsed();

        // The result, the cached size and the mask copy are stored together under the lock that
        // fillResult reads them with.
        synchronized (this) {
            lastResult = result;
            cachedWidth = previewWidth;
            cachedHeight = previewHeight;
            if (detectConfig.maskOn) {
                // The mask copy is reallocated only when the RGBA buffer's capacity changes.
                if (cachedBuffer == null || cachedBuffer.capacity() != rgbaBuffer.capacity()) {
                    cachedBuffer = ByteBuffer.allocateDirect(rgbaBuffer.capacity());
                }

                rgbaBuffer.position(0);
                cachedBuffer.clear();
                cachedBuffer.put(rgbaBuffer);
            }
        }

        // detecting is cleared before the callbacks run, so a callback can queue the next frame
        // through detectFrame.
        detecting = false;
        notifyCallbacks();
        if (result.faceCount != lastFaceCount) {
            lastFaceCount = result.faceCount;
        }

        // Event 29 carries the face count and the two timings measured above.
        EventBus.instance.publisher.publish(EventMessage.obtain(29, 0, 0, new int[]{result.faceCount, detectFacesTime, fetchFrameTime}));
    }

    /**
     * Entries whose referent has been collected are skipped but stay in the map.
     */
    private void notifyCallbacks() {
        for (Map.Entry<String, WeakReference<FinishCallback>> entry : callbacks.entrySet()) {
            FinishCallback v = entry.getValue().get();
            if (v != null) v.onFinish();
        }
    }

    /**
     * Ignored until the worker is ready; on the worker thread it takes effect only when the flag
     * actually changes.
     */
    public void setSkeletonForceDetect(boolean force) {
        if (workHandler != null) {
            Message msg = Message.obtain(workHandler, MainHandler.ACTION_SET_SKELETON_FORCE_DETECT);
            msg.obj = force;
            workHandler.sendMessage(msg);
        }
    }

    /**
     * Ignored until the worker is ready; it acts only when detection was suspended.
     */
    public void resumeDetection() {
        if (workHandler != null) {
            Message msg = Message.obtain(workHandler, MainHandler.ACTION_RESUME_DETECTION);
            workHandler.sendMessage(msg);
        }
    }

    /**
     * Maps 0 to 3 onto 3, 0, 1, 2 for both fields, which equals (display + 3) % 4; any other value
     * throws IllegalArgumentException.
     */
    static DirectionInfo toFaceDirection(int display) {
        DirectionInfo info = new DirectionInfo();
        switch (display) {
            case 0:
                info.faceDirection = 3;
                info.deviceDirection = 3;
                break;
            case 1:
                info.faceDirection = 0;
                info.deviceDirection = 0;
                break;
            case 2:
                info.faceDirection = 1;
                info.deviceDirection = 1;
                break;
            case 3:
                info.faceDirection = 2;
                info.deviceDirection = 2;
                break;
            default:
                throw new IllegalArgumentException("direction Map device direction arg error.");
        }
        return info;
    }

    /**
     * Guarded by its own monitor. Entries are weak and are pruned during dispatchResult.
     */
    private final List<WeakReference<ResultCallback>> mListeners = new ArrayList<>();

    /**
     * A null listener is ignored. Adding the same listener twice creates two entries, and each
     * receives onResult.
     */
    public void addListener(ResultCallback listener) {
        if (listener == null) return;
        WeakReference<ResultCallback> weaker = new WeakReference<>(listener);
        synchronized (mListeners) {
            mListeners.add(weaker);
        }
    }

    /**
     * Removes only the first live entry that refers to this exact listener; collected entries are
     * left for dispatchResult to prune.
     */
    public void removeListener(ResultCallback listener) {
        synchronized (mListeners) {
            if (mListeners.isEmpty()) return;
            for (WeakReference<ResultCallback> weak : mListeners) {
                ResultCallback cb = weak.get();
                if (cb != null && listener == cb) {
                    mListeners.remove(weak);
                    return;
                }
            }
        }
    }

    /**
     * onResult runs while the list lock is held, so other threads that add or remove listeners
     * wait until dispatch ends. Collected entries are removed after the loop, so the list is not
     * changed while it is being iterated.
     */
    final void dispatchResult(DetectResult result) {
        synchronized (mListeners) {
            if (mListeners.isEmpty()) return;
            List<WeakReference<ResultCallback>> dropping = new ArrayList<>(mListeners.size());
            for (WeakReference<ResultCallback> weaker : mListeners) {
                if (weaker == null) {
                    dropping.add(weaker);
                    continue;
                }

                ResultCallback cb = weaker.get();
                if (cb != null) cb.onResult(result);
                else dropping.add(weaker);
            }
            mListeners.removeAll(dropping);
        }
    }

    /**
     * Always returns true; without a worker handler the circulator is ignored. Only one cycle
     * message waits in the queue at a time.
     */
    @Override
    public boolean pushData(DataCirculator<? extends FaceAwareFrame> circulator) {
        if (workHandler != null) {
            workHandler.removeMessages(MainHandler.ACTION_HANDLE_DETECT_CYCLE); //移除消息
            workHandler.sendMessage(Message.obtain(workHandler, MainHandler.ACTION_HANDLE_DETECT_CYCLE, 0, 0, circulator));
        }
        return true;
    }


    /**
     * 检测handler 主要是检测的消息的处理
     */
    static final class MainHandler extends Handler {

        /**
         * Weak, so a queued message does not keep the detector alive; each case returns early if
         * it has been collected.
         */
        WeakReference<FuCvDetector> detectorRef;
        static final int ACTION_HANDLE_DETECT = 0;  // Handle detect request from detectFrame
        static final int ACTION_QUIT_THREAD = 1;    // Request instance quit thread execution
        static final int ACTION_UPDATE_FACE_MAX = 2; // Max face count changed, update now
        static final int ACTION_CHANGE_CONF = 4;    // Handle detect configuration change request
        static final int ACTION_HANDLE_DETECT_CYCLE = 10;   // Handle detect request with data circulator
        static final int ACTION_SET_SKELETON_FORCE_DETECT = 6;
        static final int ACTION_RESUME_DETECTION = 8;
        static final int ACTION_SUSPEND_DETECTION = 7;
        /**
         * 切换快速人脸模式
         */
        static final int ACTION_SWITCH_FAST_MODE = 5;
        static final int ACTION_UPDATE_FACE_RESULT = 3;

        public MainHandler(FuCvDetector detector) {
            detectorRef = new WeakReference<FuCvDetector>(detector);
        }

        @Override
        public void handleMessage(final Message msg) {
            FuCvDetector detector = detectorRef.get();
            if (detector == null) return;
            switch (msg.what) {
                // Accepted and ignored on this handler; only CycleHandler acts on an update
                // request.
                case ACTION_UPDATE_FACE_RESULT:
                    break;
                case ACTION_QUIT_THREAD:
                    // Ending the loop lets run() continue to its cleanup, which resets ready and
                    // destroys the manager.
                    getLooper().quit();
                    break;
                case ACTION_SWITCH_FAST_MODE:
                    // The manager gets the boxed value as it is.
                    Boolean fastMode = (Boolean) msg.obj;
                    if (detector.cvlibManager != null) {
                        // 同步快速模式
                        detector.cvlibManager.setUseFastFace(fastMode);
                    }
                    break;
                case ACTION_UPDATE_FACE_MAX:
                    int max = msg.arg1;
                    // Logs only when the value actually changes.
                    if (max != detector.mMaxFaceCount) {
                        detector.mMaxFaceCount = max;
                        Logger.info(TAG, "switch max face: " + max);
                    }
                    break;
                case ACTION_CHANGE_CONF:
                    // syncConfig receives both the current and the new options before the field is
                    // replaced. Without a manager the config is dropped and detectConfig keeps its
                    // old value.
                    FaceOptions config = (FaceOptions) (msg.obj);
                    if (detector.cvlibManager != null) {
                        //同步新配置中对face detect的配置
                        DetectResultConverter.syncConfig(detector.detectConfig, config, detector.cvlibManager);
                        detector.detectConfig = config;

                        //根据detectConfig启用人体关键点检测能力
                        if (config.cheekPuffed && !detector.skeletonEnabled) {
                            detector.cvlibManager.setSkeletonForceDetect(detector.skeletonForceDetect);
                            if (detector.abilitySuspended) {
                                detector.cvlibManager.suspendAbility(8192);
                            } else {
                                detector.cvlibManager.resumeAbility(8192);
                            }
                        }
                        detector.skeletonEnabled = config.cheekPuffed;
                    }
                    break;
                case ACTION_HANDLE_DETECT_CYCLE:
                    // Takes a frame from the circulator, detects at previewSize, writes the
                    // converted result into that frame's own DetectResult, dispatches it and hands
                    // the frame back.
                    DataCirculator circulator = (DataCirculator) msg.obj;
                    FaceAwareFrame faceAwareable = (FaceAwareFrame) circulator.takeForDetect();
                    if (detector.cvlibManager == null || faceAwareable == null) {
                        Logger.error(TAG, "handleCycleDetect return exception mCvlibManager:" + detector.cvlibManager
                                + ", detectable:" + faceAwareable);
                        break;
                    }
                    detector.detecting = true;
                    EventBus.instance.publisher.publish(EventMessage.obtain(16, 0));
                    detector.detectTimer.startTime = SystemClock.elapsedRealtime();
                    DirectionInfo dInfo2 = toFaceDirection(faceAwareable.getStatus());
                    // Same direction reuse as in processFrame.
                    int actualDirection = detector.prevFaceDirection == detector.lastFaceDirection && detector.lastFaceDirection != -1 ? detector.lastFaceDirection : dInfo2.faceDirection;
                    ByteBuffer resultBuffer = faceAwareable.readFrame(detector.previewSize);
                    resultBuffer.position(0);
                    TTDetectResult res = detector.cvlibManager.doDetect(resultBuffer.array(), 0, actualDirection, detector.previewSize.width, detector.previewSize.height);
                    // Circulator results also replace lastResult, so fillResult and the getters
                    // see them; this path leaves cachedWidth and cachedHeight unchanged.
                    detector.lastResult = res;

                    // The detect and input sizes are set to previewSize, so the next processFrame
                    // compares its input against these values.
                    detector.previewWidth = detector.previewSize.width;
                    detector.previewHeight = detector.previewSize.height;
                    detector.inputWidth = detector.previewWidth;
                    detector.inputHeight = detector.previewHeight;

                    DetectResult result = faceAwareable.getFaceResult();
                    result.rowStride = detector.previewSize.width;
                    result.pixelStride = detector.previewSize.height;

                    //转换检测结果
                    DetectResultConverter.convertResult(result, res, detector.detectConfig);

                    //convert mask buffer
                    if (detector.detectConfig.maskOn) {
                        // The mask copy is reallocated only on a capacity change, and both buffers
                        // are rewound afterwards so readers start at index 0.
                        if (result.yuvBuffer == null || result.yuvBuffer.capacity() != resultBuffer.capacity()) {
                            result.yuvBuffer = ByteBuffer.allocateDirect(resultBuffer.capacity());
                        }
                        result.yuvBuffer.clear();
                        resultBuffer.position(0);
                        result.yuvBuffer.put(resultBuffer);
                        resultBuffer.position(0);
                        result.yuvBuffer.position(0);
                    } else {
                        // Without a mask the frame's result carries no pixel buffer.
                        result.yuvBuffer = null;
                    }

                    // Direction tracking matches processFrame: the first face's direction is kept,
                    // and it resets to -1 when no face is found.
                    if (res.faceCount > 0 && res.faceInfoBases.length > 0) {
                        detector.prevFaceDirection = detector.lastFaceDirection;
                        detector.lastFaceDirection = res.faceInfoBases[0].faceDirection;
                    } else {
                        detector.lastFaceDirection = -1;
                        detector.prevFaceDirection = -1;
                    }
                    // Listeners receive the result before the frame is handed back to the
                    // circulator.
                    detector.dispatchResult(result);
                    long detectElapsed = detector.detectTimer.recordElapsed();
                    EventBus.instance.publisher.publish(EventMessage.obtain(29, 0, 0, new int[]{res.faceCount, (int) detectElapsed}));
                    // When putBackDetect returns true, the handler posts another cycle itself, so
                    // detection goes on without new pushData calls.
                    boolean consumedAsPreview = circulator.putBackDetect(faceAwareable);
                    // Event 24 reports the frames counted since the last report. Example: if a
                    // report went out at t = 0, frames up to 1000 ms later add to frameCounter,
                    // and the first frame after that publishes the count and resets it to 0.
                    if (System.currentTimeMillis() - detector.lastFpsTime > 1000) {
                        detector.lastFpsTime = System.currentTimeMillis();
                        EventBus.instance.publisher.publish(EventMessage.obtain(24, detector.frameCounter));
                        detector.frameCounter = 0;
                    } else {
                        detector.frameCounter += 1;
                    }
                    if (res.faceCount != detector.lastFaceCount) {
                        detector.lastFaceCount = res.faceCount;
                    }
                    if (consumedAsPreview) {
                        detector.pushData(circulator);
                    }
                    // Cleared only at the end of a full cycle; the early break above leaves it
                    // unchanged.
                    detector.detecting = false;
                    break;
                case ACTION_HANDLE_DETECT:  //开始检测
                    final DetectRequest request = (DetectRequest) msg.obj;

                    detector.processFrame(request);

                    break;
                case ACTION_SET_SKELETON_FORCE_DETECT:
                    // Unboxes the Boolean sent by setSkeletonForceDetect.
                    boolean force = (boolean) msg.obj;
                    if (detector.cvlibManager != null && detector.skeletonForceDetect != force) {
                        detector.skeletonForceDetect = force;
                        if (detector.skeletonEnabled) {
                            detector.cvlibManager.setSkeletonForceDetect(force);
                        }
                    }
                    break;
                case ACTION_SUSPEND_DETECTION:
                    // Suspends ability 8192 only while the skeleton is on; the flag is still
                    // recorded so turning the skeleton on later applies it.
                    if (detector.cvlibManager != null && !detector.abilitySuspended) {
                        detector.abilitySuspended = true;
                        if (detector.skeletonEnabled) {
                            detector.cvlibManager.suspendAbility(8192);
                        }
                    }
                    break;
                case ACTION_RESUME_DETECTION:
                    // Resumes ability 8192 only if a suspend was recorded and the skeleton is on.
                    if (detector.cvlibManager != null && detector.abilitySuspended) {
                        detector.abilitySuspended = false;
                        if (detector.skeletonEnabled) {
                            detector.cvlibManager.resumeAbility(8192);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Runs system face detection on its own thread
     */
    static final class CycleHandler extends Handler {
        /**
         * These codes belong to CycleHandler's own queue and are separate from MainHandler's
         * codes.
         */
        static final int ACTION_UPDATE_FACE_RESULT = 0;
        static final int ACTION_RELEASE_REFERENCE = 1;

        /**
         * Weak, so a queued message does not keep the detector alive.
         */
        private WeakReference<FuCvDetector> detectorRef;

        public CycleHandler(Looper looper, FuCvDetector detector) {
            super(looper);
            detectorRef = new WeakReference<>(detector);
        }

        @Override
        public void handleMessage(final Message msg) {
            FuCvDetector detector = detectorRef.get();
            if (detector == null) return;
            switch (msg.what) {
                // Sets useSystemFace before processFrame so that call runs the system detector;
                // processFrame resets the flag, and meanwhile detectFrame does not queue cvlib
                // requests.
                case ACTION_UPDATE_FACE_RESULT:
                    detector.useSystemFace = true;
                    detector.processFrame((DetectRequest) (msg.obj));
                    break;
                case ACTION_RELEASE_REFERENCE:
                    // Runs on the system thread, so it is ordered after any system detect already
                    // queued there.
                    detector.lastResult = null;
                    detector.androidFaces = null;
                    break;
            }
        }
    }

}
