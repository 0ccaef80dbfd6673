/*
 * Drives each frame on the GL thread. It drains commands queued from other threads, pulls a frame
 * session from the image provider and passes it through a singly linked chain of ImageProcessors.
 * When the chain yields nothing, it hands the frame straight to the render target. Queued commands
 * reshape that chain inside onDrawFrame. clearPending is consumed by the next draw with a valid
 * frame, or by the next record or capture insertion. release splits teardown into a CPU part run
 * at once and a GL part run on the GL thread, each guarded to run once per surface.
 */
package com.lm.fucamera.display;

import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Pair;

import com.lm.camerabase.env.CameraConfig;
import com.lm.camerabase.config.ToggleState;
import com.lm.camerabase.event2.EventBus;
import com.lm.camerabase.event2.EventMessage;
import com.lm.camerabase.utils.Logger;
import com.lm.camerabase.view.OnSwapListener;
import com.lm.fucamera.capture.CaptureAction;
import com.lm.fucamera.capture.CaptureOptions;
import com.lm.fucamera.filter.FilterEffect;
import com.lm.fucamera.pipeline.CaptureProcessor;
import com.lm.fucamera.pipeline.HdCaptureProcessor;
import com.lm.fucamera.pipeline.ImageProcessor;
import com.lm.fucamera.pipeline.OutputProcessor;
import com.lm.fucamera.pipeline.RecordProcessor;
import com.lm.fucamera.processor.FilterProcessor;
import com.lm.fucamera.processor.HeadProcessor;
import com.lm.fucamera.record.RecordControl;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Serves both as the GL renderer and as the swap listener. The command ids below are keys for
 * queueCommand, which keeps at most one pending command per id.
 */
public final class GLSurfaceRender implements GLSurfaceView.Renderer, OnSwapListener {
    /** 开始预览 */
    static final int COMMAND_START = 3;
    /** 创建TakePicture */
    static final int COMMAND_CAPTURE = 5;
    /** 添加一个滤镜效果 */
    static final int COMMAND_FILTER = 6;
    /** 添加渲染处理器 */
    static final int COMMAND_ADD_RENDER = 7;
    /** 取消前面的处理 */
    static final int COMMAND_CANCEL_PROCESSOR = 8;
    /** 开始录制 */
    static final int COMMAND_START_RECORD = 1;
    /** 停止录制 */
    static final int COMMAND_STOP_RECORD = 2;

    /**
     * Set by FuCameraCore from the device's ES version; capture sets saveToGallery only when this
     * is true and CameraConfig.forceGles2 is false.
     */
    boolean supportsGl3;
    /** 视图的宽度 */
    private int viewWidth = 0;
    /** 视图的高度 */
    private int viewHeight = 0;

    /** Image数据提供者 */
    public IImageProvider imageProvider;
    /** 顶层数据处理器 */
    ImageProcessor processor = null;
    /**
     * Start of the current FPS window; with frameCount, published as event 25 about once a second.
     */
    private long lastFpsTime;
    private int frameCount;
    public FrameRenderTarget renderTarget;
    /**
     * Session of the current draw, kept afterwards so onFrameReleased can release it once the swap
     * is done.
     */
    private IImageProvider.FrameSession frameData = null;
    /**
     * True until a frame is shown after surface creation, a size change, stop or release; that
     * first shown frame publishes event 28.
     */
    public boolean firstFrame = true;
    /**
     * Set through FuCameraCore.setEventListener; may be null, and every call site checks it.
     */
    SurfaceEventListener listener;
    /** Told after each frame drawn (CameraViewHelper.setFrameListener). */
    public volatile RenderCallbacks.FrameListener frameListener;
    /**
     * Set in onSurfaceCreated. release uses it to tell whether a surface ever existed and whether
     * it is already on the GL thread.
     */
    private WeakReference<Thread> glThread;
    /**
     * The two flags make release idempotent: imageProviderReleased guards the CPU-side provider release, and
     * glReleased guards the GL resource release. Both are reset in onSurfaceCreated.
     */
    AtomicBoolean glReleased = new AtomicBoolean(false);
    public AtomicBoolean imageProviderReleased = new AtomicBoolean(false);
    /**
     * Volatile because FuCameraCore.clearPendingTasks sets it from outside the GL thread.
     * onDrawFrame, record start or capture consumes it.
     */
    volatile boolean clearPending = false;

    /**
     * Guarded by its own monitor: queueCommand adds from any thread, and onDrawFrame drains it.
     */
    private final Queue<Pair<Integer, Object>> commandQueue;
    private ToggleState settings;

    public GLSurfaceRender(IImageProvider imageProvider, FrameRenderTarget renderTarget, ToggleState settings) {
        this.imageProvider = imageProvider;
        this.renderTarget = renderTarget;
        this.settings = settings;
        // Links the provider to the same render target before any surface exists.
        this.imageProvider.setRenderTarget(this.renderTarget);
        commandQueue = new LinkedList<>();
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Publishes event 2 and records the GL thread. Both release guards are reset, so a
        // recreated surface can be released again.
        EventBus.instance.publisher.publish(EventMessage.obtain(2, 0));
        Logger.i("GLSurfaceRender", "onSurfaceCreated");
        glThread = new WeakReference<>(Thread.currentThread());
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        glReleased.set(false);
        imageProviderReleased.set(false);
        imageProvider.init();
        renderTarget.init();
        if (listener != null) {
            listener.onGlSurfaceCreated();
        }
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        EventBus.instance.publisher.publish(EventMessage.obtain(3, 0));
        Logger.d("GLSurfaceRender", "onSurfaceChanged, width: " + width + ", height: " + height);
        viewWidth = width;
        viewHeight = height;
        // The first frame drawn at the new size is announced again: the camera page keeps its
        // shutter off after a ratio change until then (onFirstDrawFrame).
        firstFrame = true;
        // The provider, the target and the current head processor get the new size; processors
        // added later read it from viewWidth and viewHeight.
        imageProvider.setSurfaceSize(width, height);
        renderTarget.onSizeChanged(width, height);
        if (null != processor) {
            processor.setOutputSize(width, height);
        }
    }

    @Override
    public final void onDrawFrame(GL10 gl) {
        // 处理命令队列
        Queue<Pair<Integer, Object>> cmdList = null;
        // Commands are copied out under the lock and run after it, so callers of queueCommand are
        // not blocked while commands do GL work.
        synchronized (commandQueue) {
            if (commandQueue.size() > 0) {
                cmdList = new LinkedList<>();
                cmdList.addAll(commandQueue);
                commandQueue.clear();
            }
        }
        runQueuedCommands(cmdList);

        // 获取底层数据
        frameData = imageProvider.getFrameSession();
        /* 1、如果要清空processor，则将processor置空
           2、如果processor是一个指示器，虽然要清空，但是不能将他置空（否则失去链条指针）
         */
        if (clearPending && frameData.valid()) {
            // Runs only on a valid frame, so a clear requested earlier waits for one. If the head
            // is a FilterProcessor, it is kept and only the nodes after it are cut off and
            // destroyed. Otherwise processor becomes null and the old head's destroy is called.
            // Example: Filter -> Record becomes Filter; Head -> Capture becomes an empty chain.
            ImageProcessor last = processor;
            if (null != processor && processor instanceof FilterProcessor) {
                last = processor.getNext();
                processor.setNext((ImageProcessor) null);
            } else {
                processor = null;
            }
            if (last != null) {
                last.destroy();
            }
            clearPending = false;
            Logger.i("GLSurfaceRender", "clear processor.");
        }
        // 设置视口
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        // 处理数据
        int handleResult = -1;
        // A result of -1 from process means the chain showed nothing this draw; any other value
        // counts as a shown frame.
        boolean textureFrame = false;
        if (null != processor) {
            handleResult = processor.process(frameData);
            if (handleResult != -1) {
                textureFrame = true;
            }
        }

        // 默认就直接展示当然的数据信息
        if (textureFrame == false && frameData.valid()) {
            // Fallback when the chain is empty or returned -1: the target gets texture id 0, the
            // frame index and the detection result.
            renderTarget.processFrame(0, frameData.getFrameIndex(), frameData.getDetectResult());
            textureFrame = true;
        }
        // 首帧
        if (textureFrame && firstFrame) {
            // Cleared before publishing, so event 28 fires once per reset of firstFrame.
            firstFrame = false;
            EventBus.instance.publisher.publish(EventMessage.obtain(28, 0));
        }
        // Read once into a local, because another thread may change the volatile field between the
        // check and the call.
        RenderCallbacks.FrameListener frameListener = this.frameListener;
        if (textureFrame && frameListener != null) {
            frameListener.onFrameRendered();
        }
        // call img provider pre draw
        if (imageProvider instanceof GpuImageProvider) {
            ((GpuImageProvider) imageProvider).onPreDraw();
        }

        // FPS
        if (System.currentTimeMillis() - lastFpsTime > 1000) {
            // When more than 1000 ms have passed since the last report, the count is published and
            // reset; the reporting draw itself is not counted.
            lastFpsTime = System.currentTimeMillis();
            EventBus.instance.publisher.publish(EventMessage.obtain(25, frameCount));
            frameCount = 0;
        } else {
            frameCount++;
        }
    }

    @Override
    public final void onFrameReleased() {
        // Called by the view after the swap, as registered in FuCameraCore.attachGlView; releases
        // the session pulled in the last draw.
        if (frameData != null) {
            frameData.release();
        }
    }

    /**
     * 逐个执行队列中的命令
     *
     * @param queue 命令队列
     */
    private void runQueuedCommands(Queue<Pair<Integer, Object>> queue) {
        // Null means nothing was queued before this draw.
        if (queue == null) {
            return;
        }
        while (!queue.isEmpty()) {
            // Commands run in queue order, and each id appears at most once because queueCommand
            // drops older entries.
            final Pair pair = queue.poll();
            Logger.i("GLSurfaceRender", "runAll cmdId: " + pair.first + ", param: " + pair.second);
            switch ((Integer) pair.first) {
                case COMMAND_START:
                    imageProvider.start();
                    if (renderTarget != null) {
                        renderTarget.resume();
                    }
                    // Start also marks a clear, so the next valid frame resets the chain.
                    clearPending = true;
                    Logger.i("GLSurfaceRender", "handle start.");
                    break;
                case COMMAND_CAPTURE:
                    handleCapture((CaptureAction) (pair.second));
                    break;
                case COMMAND_FILTER:
                    final FilterEffect filter = (FilterEffect) pair.second;
                    // Stays true unless the head FilterProcessor already has a filter waiting. In
                    // that case this filter is dropped and the crop rect is left unchanged.
                    boolean filterUpdated = true;
                    if (null != filter) {
                        // If the chain is empty, the new filter processor becomes the head. If the
                        // head is already a FilterProcessor, the filter is stored as its pending
                        // filter. Any other head gets a new FilterProcessor placed in front of it.
                        if (processor == null) {
                            processor = new FilterProcessor(renderTarget, filter);
                            processor.setOutputSize(viewWidth, viewHeight);
                        } else if (processor instanceof FilterProcessor) {
                            FilterProcessor filterProcessor = (FilterProcessor) processor;
                            if (filterProcessor.filterPending) {
                                filterUpdated = false;
                            } else {
                                filterProcessor.pendingFilter = filter;
                                filterProcessor.filterPending = true;
                            }
                        } else {
                            FilterProcessor filterProcessor = new FilterProcessor(renderTarget, filter);
                            filterProcessor.setOutputSize(viewWidth, viewHeight);
                            filterProcessor.setNext(processor);
                            processor = filterProcessor;
                        }
                        // handle img provider
                        if (filterUpdated) {
                            // Full-frame filters reset the crop to the unit rect 0,0-1,1; others
                            // supply their own rect.
                            if (filter.useFullFrame()) {
                                imageProvider.setCropRect(new RectF(0, 0, 1.0f, 1.0f));
                            } else {
                                final RectF size = filter.getCropRect();
                                imageProvider.setCropRect(size);
                            }
                        }
                    }
                    break;
                case COMMAND_ADD_RENDER:
                    addRenderProcessor();
                    break;
                case COMMAND_CANCEL_PROCESSOR:
                    cancelProcessor();
                    break;
                case COMMAND_START_RECORD:
                    final RecordControl recordControl = (RecordControl) pair.second;
                    Logger.i("GLSurfaceRender", "handle start record.");
                    // While the head filter has a filter pending, record start is skipped
                    // entirely, and onRecordStart is not called.
                    if (null != processor && processor instanceof FilterProcessor) {
                        FilterProcessor filterProcessor = (FilterProcessor) processor;
                        if (filterProcessor.filterPending) {
                            break;
                        }
                    }
                    RecordProcessor vedioProcessor = new RecordProcessor(renderTarget, recordControl);
                    // A HeadProcessor is made for an empty chain, so the recorder always sits
                    // right after the head.
                    if (null == processor) {
                        processor = new HeadProcessor(renderTarget);
                    }
                    final ImageProcessor last = processor.getNext();
                    processor.setNext(vedioProcessor);
                    // With a clear pending, the old tail after the head is destroyed and the clear
                    // is consumed. Otherwise the old tail is hung after the recorder. Example:
                    // Head -> Output becomes Head -> Record -> Output.
                    if (clearPending) {
                        if (last != null) {
                            last.destroy();
                        }
                        clearPending = false;
                    } else {
                        vedioProcessor.setNext(last);
                    }
                    processor.setOutputSize(viewWidth, viewHeight);

                    if (listener != null) {
                        listener.onRecordStart();
                    }
                    break;
                case COMMAND_STOP_RECORD:
                    stopRecordProcessor();
                    break;
                default:
                    // Unknown ids throw here, inside onDrawFrame on the GL thread.
                    throw new RuntimeException("can't find command");
            }
        }
    }

    /** 停止录像 */
    private void stopRecordProcessor() {
        // Finds the first RecordProcessor from the head, destroys it and cuts the chain at its
        // parent.
        ImageProcessor head = processor;
        RecordProcessor recordProcessor = null;
        ImageProcessor parent = processor;
        ImageProcessor child = head;
        while (child != null) {
            if (child instanceof RecordProcessor) {
                recordProcessor = (RecordProcessor) child;
                break;
            }
            parent = child;
            child = child.getNext();
        }
        // With no recorder in the chain, it returns without calling onRecordStop.
        if (recordProcessor == null) {
            return;
        }
        recordProcessor.destroy();
        parent.setNext((ImageProcessor) null);
        // If the recorder's parent is the head and a HeadProcessor, that head is destroyed too and
        // the chain becomes empty. Example: Head -> Record becomes empty; Filter -> Record becomes
        // Filter.
        if (processor == parent && parent instanceof HeadProcessor) {
            parent.destroy();
            processor = null;
        }
        if (listener != null) {
            listener.onRecordStop();
        }
    }

    /** 开始拍照 */
    final void handleCapture(final CaptureAction picture) {
        // Capture flag 1 selects HdCaptureProcessor and puts a GPU provider into HD mode; without
        // it, a CaptureProcessor is used and HD mode is turned off.
        boolean liveProcessor = picture.hasCaptureFlag(1);
        Logger.i("GLSurfaceRender", "handle capture hd:" + liveProcessor);
        CaptureOptions captureSettings = new CaptureOptions();
        // Capture sound follows the shared ToggleState.enabled.
        captureSettings.captureSound = settings.enabled;
        captureSettings.saveToGallery = supportsGl3 && !CameraConfig.forceGles2;

        Renderer surface = renderTarget.getSurface();
        ImageProcessor processor;
        if (liveProcessor) {
            processor = new HdCaptureProcessor(renderTarget, picture, captureSettings, surface);
        } else {
            processor = new CaptureProcessor(renderTarget, picture, captureSettings, surface);
        }

        processor.setOutputSize(viewWidth, viewHeight);
        // Inserted right after the head, the same way as record start. A pending clear destroys
        // the old tail instead of keeping it after the capture processor.
        if (null == this.processor) {
            this.processor = new HeadProcessor(renderTarget);
        }
        final ImageProcessor last = this.processor.getNext();
        this.processor.setNext(processor);
        if (clearPending) {
            if (last != null) {
                last.destroy();
            }
            clearPending = false;
        } else {
            processor.setNext(last);
        }
        this.processor.setOutputSize(viewWidth, viewHeight);
        // Providers that are not GpuImageProvider skip the HD switch.
        if (imageProvider instanceof GpuImageProvider) {
            ((GpuImageProvider) imageProvider).setHdMode(liveProcessor);
        }
    }

    /** 添加渲染处理器 */
    private void addRenderProcessor() {
        // Returns without change if an OutputProcessor or CaptureProcessor is already in the
        // chain.
        ImageProcessor child = processor;
        while (child != null) {
            if (child instanceof OutputProcessor) {
                break;
            }
            if (child instanceof CaptureProcessor) {
                break;
            }
            child = child.getNext();
        }
        if (child != null) {
            return;
        }
        OutputProcessor processor = new OutputProcessor(renderTarget);
        if (null == this.processor) {
            this.processor = new HeadProcessor(renderTarget);
        }
        // Unlike record and capture, any existing tail after the head is always destroyed and
        // replaced by the single output processor.
        final ImageProcessor last = this.processor.getNext();
        if (last != null) {
            last.destroy();
        }
        this.processor.setNext(processor);
        this.processor.setOutputSize(viewWidth, viewHeight);
    }

    /** 取消处理 */
    private void cancelProcessor() {
        // Marks a clear, then detaches and destroys the first OutputProcessor unless it is the
        // head. When the output processor is the head, only the clear flag acts.
        clearPending = true;
        ImageProcessor cancelChain = null;
        ImageProcessor pre = processor;
        ImageProcessor node = processor;
        while (node != null) {
            if (node instanceof OutputProcessor) {
                cancelChain = node;
                break;
            }
            pre = node;
            node = node.getNext();
        }
        if (pre != cancelChain && cancelChain != null) {
            pre.setNext((ImageProcessor) null);
            cancelChain.destroy();
        }
    }

    public final void queueCommand(final int cmdId, final Object param) {
        Logger.i("GLSurfaceRender", "runOnDraw cmdId: " + cmdId + ", param: " + param);
        synchronized (commandQueue) {
            // A pending command with the same id is removed first, so only the newest parameter
            // for each id survives until the next draw. Example: two applyFilter calls before a
            // draw leave only the second filter.
            final Iterator<Pair<Integer, Object>> it = commandQueue.iterator();
            while (it.hasNext()) {
                if (it.next().first.intValue() == cmdId) {
                    Logger.i("GLSurfaceRender", "runOnDraw remove preTask: " + cmdId);
                    it.remove();
                }
            }
            commandQueue.add(new Pair<>(cmdId, param));
        }
        // Every command except stop record also asks the target for a draw.
        if (COMMAND_STOP_RECORD != cmdId) {
            renderTarget.requestDraw();
        }
    }

    /** 释放所有的资源 */
    public final void release() {
        // If no surface was ever created, there is nothing to release, and the release flags stay
        // untouched.
        if (glThread == null) {
            Logger.i("GLSurfaceRender", "release while in mGLThread is null, return");
            return;
        }
        // compareAndSet makes the provider release happen once per surface, even when release is
        // called repeatedly or from several threads.
        if (imageProviderReleased.compareAndSet(false, true)) {
            Logger.i("GLSurfaceRender", "release mImageProvider.release");
            imageProvider.release();
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Logger.i("GLSurfaceRender", "release release gl, " + glReleased.get() + ", tid: " + Thread.currentThread().getId());
                if (glReleased.compareAndSet(false, true)) {
                    imageProvider.releaseGl();
                    renderTarget.release();
                    if (processor != null) {
                        processor.destroy();
                        processor = null;
                    }
                    if (listener != null) {
                        listener.onDestroy();
                    }
                }
            }
        };
        // Runs inline when already on the GL thread; from any other thread, the GL part is queued
        // through the render target.
        if (glThread != null && Thread.currentThread() == glThread.get()) {
            Logger.i("GLSurfaceRender", "release run in gl thread");
            runnable.run();
        } else {
            Logger.i("GLSurfaceRender", "release queueEvent");
            renderTarget.queueEvent(runnable);
        }
        // Set right away, possibly before the queued GL part has run.
        firstFrame = true;
    }

    public final void stop() {
        // Only the provider stops; the processor chain and GL state stay.
        imageProvider.stop();
        firstFrame = true;
    }

    public final void pause() {
        imageProvider.pause();
        renderTarget.pause();
    }

    public final void resume() {
        imageProvider.resume();
        renderTarget.resume();
        // Resume marks a clear, so the next valid frame resets the processor chain.
        clearPending = true;
        Logger.i("GLSurfaceRender", "resume.");
    }

    public final boolean isGpuSupported() {
        // Providers that are not GpuImageProvider count as supported.
        if (!(imageProvider instanceof GpuImageProvider)) {
            return true;
        }
        return ((GpuImageProvider) imageProvider).isGpuSupported();
    }
}
