/*
 * Sits between the GL surface and the active frame render. Each processFrame call copies the
 * incoming detection result into one reused, preallocated result, rescaling and centring
 * coordinates when the detection size differs from the surface. It then applies any queued scene
 * switch, binds that result to the chosen render and draws the texture. Scene switches requested
 * through setFrameRender are queued under a lock and applied only inside processFrame, so scene
 * init, resizing and destruction happen on the thread issuing the GL calls. Queued switches run
 * only after init; release destroys both scenes and stops further queue processing.
 */
package com.lm.fucamera.display;

import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.Pair;

import com.lm.camerabase.config.AppContext;
import com.lm.camerabase.common.Rotation;
import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.detect.FaceRectInfo;
import com.lm.camerabase.detect.FaceSlot;
import com.lm.camerabase.detect.FaceTracker;
import com.lm.camerabase.detect.ImageFrame;
import com.lm.camerabase.detect.OrientationTracker;
import com.lm.camerabase.event2.EventBus;
import com.lm.camerabase.event2.EventMessage;
import com.lm.camerabase.utils.AspectRatioUtils;
import com.lm.camerabase.utils.GlUtils;
import com.lm.camerabase.utils.Logger;
import com.lm.fucamera.display.texture.TexCoordUtil;
import com.lm.fucamera.tracker.ManagerHolder;
import com.lm.fucamera.render.FrameRender;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public final class DisplayRender implements FrameRenderTarget {

    private static final String TAG = "DisplayRender";
    /**
     * 当前状态: 正常
     */
    private static final int STATUS_NORMAL = 0;
    /**
     * 当前状态: 释放
     */
    private static final int STATUS_RELEASED = 1;
    /**
     * 切换滤镜
     */
    private static final int ACTION_SWITCH_SCENE = 2;
    /**
     * Scene switch requests waiting for the next processFrame; setFrameRender and processQueue
     * both lock on the queue object itself.
     */
    private final Queue<Pair<Integer, Object>> mPendingQueue = new LinkedList<>();
    /**
     * Drained after each draw in the same way as the pending queue.
     */
    private final Queue<Pair<Integer, Object>> mPostQueue = new LinkedList<>();
    /**
     * Full-screen quad positions in a direct, native-order buffer as GL vertex attributes need;
     * position is reset to 0 so GL reads from the start.
     */
    private final FloatBuffer mVertexBuffer;
    private final FloatBuffer mTextureBuffer;
    private Renderer glView;
    private Point mSurfaceSize;
    /**
     * The scene drawn each frame. It is null until the first switch is processed, and in that case
     * processFrame logs an error and draws nothing. It is volatile, so a thread reading it sees
     * the latest assignment.
     */
    private volatile FrameRender mFrontScene;
    /**
     * Plain framebuffer-reset scene rebuilt on every size change; getFrameRender returns it only
     * when mUseFrontScene is false.
     */
    private volatile FrameRender mBackScene;
    private AspectRatioUtils.Size mViewportSize = null;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    /**
     * Nothing in this class sets it to false, so getFrameRender always yields the front scene.
     */
    private boolean mUseFrontScene = true;
    /**
     * One result object reused every frame, so renders receive the same instance and its point
     * objects are overwritten in place rather than reallocated.
     */
    private DetectResult mFaceDetectResult;
    private OrientationTracker mOrientationSensor;
    /**
     * Set through setOrientation; the value 1 makes processFrame squeeze face points into the
     * central 65% of the surface.
     */
    private int mFaceMode = 0;
    /**
     * Starts at -1, neither normal nor released, so queued actions are not run until init.
     */
    private int mStatus = -1;

    public DisplayRender() {
        mVertexBuffer = ByteBuffer.allocateDirect(GlUtils.FULL_QUAD_VERTICES.length * Float.SIZE / Byte.SIZE).
                order(ByteOrder.nativeOrder()).
                asFloatBuffer();
        ((Buffer) mVertexBuffer.put(GlUtils.FULL_QUAD_VERTICES)).position(0);
        // Coordinates for Rotation.NORMAL with the flag set to true, whereas PixelReader passes
        // false.
        final float[] TEXTURE_COORD = TexCoordUtil.getTextureCoords(Rotation.NORMAL, true);
        mTextureBuffer = ByteBuffer.allocateDirect(TEXTURE_COORD.length
                * Float.SIZE / Byte.SIZE).
                order(ByteOrder.nativeOrder()).
                asFloatBuffer();
        ((Buffer) mTextureBuffer.put(TEXTURE_COORD)).position(0);
        // processFrame checks this for null before use, so a missing orientation source only skips
        // the direction update.
        mOrientationSensor = ManagerHolder.getManager(AppContext.mContext);
        // Preallocating here keeps processFrame from allocating result objects per frame.
        initFaceResult();
        mStatus = -1;
    }

    /**
     * 处理队列中的事件
     *
     * @param queue 待处理队列
     */
    private void processQueue(Queue<Pair<Integer, Object>> queue) {
        // Copies and clears the queue while holding its lock, then runs the actions outside it, so
        // a caller adding work is not blocked by scene init or destruction.
        Queue<Pair<Integer, Object>> action = null;
        synchronized (queue) {
            if (!queue.isEmpty()) {
                action = new LinkedList<>(queue);
                queue.clear();
            }
        }
        if (action != null) {
            // Stops once status is not normal; actions already taken off the queue are then
            // dropped, not put back.
            while (!action.isEmpty() && mStatus == STATUS_NORMAL) {
                final Pair<Integer, Object> op = action.poll();
                switch (op.first) {
                    case ACTION_SWITCH_SCENE:
                        final FrameRender scene = (FrameRender) op.second;
                        // Example: switching from A to B releases and destroys A, then inits B.
                        // Switching from A to A does nothing. Switching from A to null destroys A
                        // and installs a fresh FramebufferResetRender.
                        final FrameRender previous = mFrontScene;
                        if (previous != null && scene !=
                                previous) {
                            // releaseNoGLESRes runs before destroy on every teardown path in this
                            // class.
                            previous.releaseNoGLESRes();
                            previous.destroy();
                        }
                        // The same non-null scene is not re-initialised, so its state and size
                        // survive.
                        if (scene == previous && scene !=
                                null) {
                            break;
                        }
                        mFrontScene = scene;
                        // A null request still leaves a drawable scene in front.
                        if (mFrontScene == null) {
                            mFrontScene = new FramebufferResetRender();
                        }
                        // The new scene gets its scene name and init before its output size, and
                        // it is sized to the current surface before the draw that follows in the
                        // same processFrame.
                        mFrontScene.onSceneUpdated("NORMAL");
                        mFrontScene.init();
                        mFrontScene.onOutputSizeChanged(mSurfaceWidth, mSurfaceHeight);
                        break;
                }
            }
        }
    }

    @Override
    public final void init() {
        // Until this runs, processQueue executes no queued switches.
        mStatus = STATUS_NORMAL;
    }

    @Override
    public final void onSizeChanged(final int w, final int h) {
        // An unchanged size leaves both scenes untouched instead of rebuilding the back scene.
        if (mSurfaceWidth == w && mSurfaceHeight == h) {
            return;
        }

        mSurfaceWidth = w;
        mSurfaceHeight = h;
        mSurfaceSize = new Point(mSurfaceWidth, mSurfaceHeight);
        // The back scene is torn down and recreated at the new size rather than resized.
        if (mBackScene != null) {
            mBackScene.releaseNoGLESRes();
            mBackScene.destroy();
        }
        mBackScene = new FramebufferResetRender();
        mBackScene.init();
        mBackScene.onOutputSizeChanged(mSurfaceWidth, mSurfaceHeight);
        // The front scene is only resized. A null front scene gets the size later, when a switch
        // calls onOutputSizeChanged.
        if (mFrontScene != null) {
            mFrontScene.onOutputSizeChanged(mSurfaceWidth, mSurfaceHeight);
        }
    }

    @Override
    public final void attachSurface(Renderer view) {
        this.glView = view;
    }

    @Override
    public final Renderer getSurface() {
        return glView;
    }

    @Override
    public final void setFrameRender(FrameRender render) {
        // Requesting the scene already in front queues nothing.
        if (render == mFrontScene) {
            return;
        }
        final Pair<Integer, Object> op =
                new Pair<Integer, Object>(ACTION_SWITCH_SCENE, render);
        synchronized (mPendingQueue) {
            // Removes earlier pending switches so only the newest request is applied. For example,
            // calling with A and then B before the next frame installs only B, and A is never
            // initialised.
            final Iterator<Pair<Integer, Object>> src = mPendingQueue.iterator();
            while (src.hasNext()) {
                final Pair<Integer, Object> action = src.next();
                if (action != null && action.first.equals(ACTION_SWITCH_SCENE)) {
                    src.remove();
                }
            }
            mPendingQueue.add(op);
        }
    }

    @Override
    public final void setOrientation(int orientation) {
        // Only stored; processFrame reads it on its next call.
        mFaceMode = orientation;
    }

    @Override
    public final boolean processFrame(int texId, int texFormat, DetectResult faceDetectResult) {
        // Event messages 26 here and 27 at the end bracket the frame, and both are published even
        // when no scene is drawn.
        EventBus.instance.publisher.publish(EventMessage.obtain(26, 0));
        // The copy below requires faceCount and handCount of at most 5, the slot counts made in
        // initFaceResult. The fixed counts 13, 22, 64 and 5 must also fit both trackers' arrays.
        DetectResult srcFaceDetectResult = mFaceDetectResult;
        int srcWidth = mSurfaceWidth;
        int srcHeight = mSurfaceHeight;
        if (srcFaceDetectResult != null) {
            // The incoming result is dereferenced without a null check. When its size equals the
            // surface size, coordinates are copied unchanged.
            if (srcWidth == faceDetectResult.width && srcHeight == faceDetectResult.height) {
                srcFaceDetectResult.hasFrame = faceDetectResult.hasFrame;
                srcFaceDetectResult.faceCount = faceDetectResult.faceCount;
                for (int i = 0; i < srcFaceDetectResult.faceCount; ++i) {
                    FaceTracker srcTracker = srcFaceDetectResult.faces[i];
                    FaceTracker detectTracker = faceDetectResult.faces[i];
                    // A null incoming tracker leaves that slot's previous values in place.
                    if (detectTracker != null) {
                        int length = srcTracker.landmarks.length;
                        int sourceLength = detectTracker.landmarks.length;
                        // Landmarks are copied only up to the shorter of the two arrays.
                        int total = Math.min(length, sourceLength);
                        for (int j = 0; j < total; ++j) {
                            srcTracker.landmarks[j].set(detectTracker.landmarks[j]);
                        }

                        for (int j = 0; j < 13; ++j) {
                            srcTracker.lipOuterPoints[j].set(detectTracker.lipOuterPoints[j]);
                            srcTracker.lipInnerPoints[j].set(detectTracker.lipInnerPoints[j]);
                        }

                        for (int j = 0; j < 22; ++j) {
                            srcTracker.leftEyePoints[j].set(detectTracker.leftEyePoints[j]);
                            srcTracker.rightEyePoints[j].set(detectTracker.rightEyePoints[j]);
                        }

                        for (int j = 0; j < 64; ++j) {
                            srcTracker.contourPoints[j].set(detectTracker.contourPoints[j]);
                        }

                        srcTracker.blinkDetected = detectTracker.blinkDetected;
                        srcTracker.blinkRatio = detectTracker.blinkRatio;
                        srcTracker.valid = detectTracker.valid;
                        srcTracker.blinking = detectTracker.blinking;
                        srcTracker.leftEyeTracker.copyFrom(detectTracker.leftEyeTracker);
                        srcTracker.rightEyeTracker.copyFrom(detectTracker.rightEyeTracker);
                        srcTracker.eyeMoving = detectTracker.eyeMoving;
                        System.arraycopy(detectTracker.eyeWidths, 0, srcTracker.eyeWidths, 0, 5);
                        System.arraycopy(detectTracker.eyeHeights, 0, srcTracker.eyeHeights, 0, 5);
                        System.arraycopy(detectTracker.noseWidths, 0, srcTracker.noseWidths, 0, 5);
                        System.arraycopy(detectTracker.browWidths, 0, srcTracker.browWidths, 0, 5);
                        System.arraycopy(detectTracker.faceWidths, 0, srcTracker.faceWidths, 0, 5);
                        srcTracker.historyIndex = detectTracker.historyIndex;
                        srcTracker.pitch = detectTracker.pitch;
                        srcTracker.yaw = detectTracker.yaw;
                        srcTracker.roll = detectTracker.roll;
                        srcTracker.scale = detectTracker.scale;
                        srcTracker.faceRect.set(detectTracker.faceRect);
                    }
                }
                srcFaceDetectResult.faceAction = faceDetectResult.faceAction;
                srcFaceDetectResult.handCount = faceDetectResult.handCount;
                for (int k = 0; k < srcFaceDetectResult.handCount; ++k) {
                    FaceRectInfo srcFaceRectInfo = srcFaceDetectResult.hands[k];
                    FaceRectInfo sourceRectInfo = faceDetectResult.hands[k];
                    srcFaceRectInfo.mRect.set(sourceRectInfo.mRect);
                    srcFaceRectInfo.faceIndex = sourceRectInfo.faceIndex;
                }
                srcFaceDetectResult.actionFlags = faceDetectResult.actionFlags;
                srcFaceDetectResult.actionInfo.copyFrom(faceDetectResult.actionInfo);
                // Buffers, native handles and extra infos are shared by reference, not copied, so
                // later changes to them by their producer show through the reused result.
                srcFaceDetectResult.frameData = faceDetectResult.frameData;
                srcFaceDetectResult.dataLength = faceDetectResult.dataLength;
                srcFaceDetectResult.width = faceDetectResult.width;
                srcFaceDetectResult.height = faceDetectResult.height;
                srcFaceDetectResult.rowStride = faceDetectResult.rowStride;
                srcFaceDetectResult.pixelStride = faceDetectResult.pixelStride;
                srcFaceDetectResult.yuvBuffer = faceDetectResult.yuvBuffer;
                srcFaceDetectResult.offsetX = faceDetectResult.offsetX;
                srcFaceDetectResult.offsetY = faceDetectResult.offsetY;
                srcFaceDetectResult.faceRect.set(faceDetectResult.faceRect);
                srcFaceDetectResult.extraInfos = faceDetectResult.extraInfos;
                srcFaceDetectResult.cvResultHandle = faceDetectResult.cvResultHandle;
                srcFaceDetectResult.cvFaceFittingResultHandle = faceDetectResult.cvFaceFittingResultHandle;
                srcFaceDetectResult.isRunning = faceDetectResult.isRunning;
                // The counter object itself is shared here, unlike the other branch.
                srcFaceDetectResult.frameCounter = faceDetectResult.frameCounter;
            } else {
                // scale detection coordinates to the fitted size and center them on the surface
                srcFaceDetectResult.hasFrame = faceDetectResult.hasFrame;
                // Example: if the fitted size for a 720x1280 frame on a 1080x1920 surface is
                // 1080x1920, then factor = 1080/720 = 1.5 and both offsets are 0, so a point at
                // (100, 200) becomes (150, 300). A fitted width of 900 on a 1080-wide surface
                // would give offsetX = 90.
                AspectRatioUtils.Size detectSize = AspectRatioUtils.computeFitSize(srcWidth, srcHeight,
                        faceDetectResult.width, faceDetectResult.height);
                // One factor taken from the widths is applied to both x and y.
                float factor = (float) detectSize.width / faceDetectResult.width;
                int offsetX = (srcWidth - detectSize.width) / 2;
                int offsetY = (srcHeight - detectSize.height) / 2;
                srcFaceDetectResult.faceCount = faceDetectResult.faceCount;
                for (int i = 0; i < faceDetectResult.faceCount; ++i) {
                    FaceTracker srcTracker = srcFaceDetectResult.faces[i];
                    FaceTracker detectTracker = faceDetectResult.faces[i];
                    if (detectTracker != null) {
                        int length = srcTracker.landmarks.length;
                        int sourceLength = detectTracker.landmarks.length;
                        int total = Math.min(length, sourceLength);
                        for (int j = 0; j < total; ++j) {
                            srcTracker.landmarks[j].set(detectTracker.landmarks[j].x * factor, detectTracker.landmarks[j].y * factor);
                            srcTracker.landmarks[j].offset(offsetX, offsetY);
                        }

                        for (int j = 0; j < 13; ++j) {
                            srcTracker.lipOuterPoints[j].set(detectTracker.lipOuterPoints[j].x * factor, detectTracker.lipOuterPoints[j].y * factor);
                            srcTracker.lipOuterPoints[j].offset(offsetX, offsetY);
                            srcTracker.lipInnerPoints[j].set(detectTracker.lipInnerPoints[j].x * factor, detectTracker.lipInnerPoints[j].y * factor);
                            srcTracker.lipInnerPoints[j].offset(offsetX, offsetY);
                        }

                        for (int j = 0; j < 22; ++j) {
                            srcTracker.leftEyePoints[j].set(detectTracker.leftEyePoints[j].x * factor, detectTracker.leftEyePoints[j].y * factor);
                            srcTracker.leftEyePoints[j].offset(offsetX, offsetY);
                            srcTracker.rightEyePoints[j].set(detectTracker.rightEyePoints[j].x * factor, detectTracker.rightEyePoints[j].y * factor);
                            srcTracker.rightEyePoints[j].offset(offsetX, offsetY);
                        }

                        for (int j = 0; j < 64; ++j) {
                            srcTracker.contourPoints[j].set(detectTracker.contourPoints[j].x * factor, detectTracker.contourPoints[j].y * factor);
                            srcTracker.contourPoints[j].offset(offsetX, offsetY);
                        }

                        srcTracker.blinkDetected = detectTracker.blinkDetected;
                        srcTracker.blinkRatio = detectTracker.blinkRatio;
                        srcTracker.valid = detectTracker.valid;
                        srcTracker.blinking = detectTracker.blinking;
                        srcTracker.leftEyeTracker.copyFrom(detectTracker.leftEyeTracker);
                        srcTracker.rightEyeTracker.copyFrom(detectTracker.rightEyeTracker);
                        srcTracker.eyeMoving = detectTracker.eyeMoving;
                        System.arraycopy(detectTracker.eyeWidths, 0, srcTracker.eyeWidths, 0, 5);
                        System.arraycopy(detectTracker.eyeHeights, 0, srcTracker.eyeHeights, 0, 5);
                        System.arraycopy(detectTracker.noseWidths, 0, srcTracker.noseWidths, 0, 5);
                        System.arraycopy(detectTracker.browWidths, 0, srcTracker.browWidths, 0, 5);
                        System.arraycopy(detectTracker.faceWidths, 0, srcTracker.faceWidths, 0, 5);
                        srcTracker.historyIndex = detectTracker.historyIndex;
                        srcTracker.pitch = detectTracker.pitch;
                        srcTracker.yaw = detectTracker.yaw;
                        srcTracker.roll = detectTracker.roll;
                        // Scale is multiplied by the same factor as the points; the pitch, yaw and
                        // roll angles above are copied as is.
                        srcTracker.scale = detectTracker.scale * factor;
                        // Rect edges are scaled and truncated to int before the centring offset is
                        // added.
                        srcTracker.faceRect.set((int) (detectTracker.faceRect.left * factor), (int) (detectTracker.faceRect.top * factor),
                                (int) (detectTracker.faceRect.right * factor), (int) (detectTracker.faceRect.bottom * factor));
                        srcTracker.faceRect.offset(offsetX, offsetY);
                    }
                }
                srcFaceDetectResult.faceAction = faceDetectResult.faceAction;
                srcFaceDetectResult.handCount = faceDetectResult.handCount;
                for (int k = 0; k < faceDetectResult.handCount; ++k) {
                    FaceRectInfo srcFaceRectInfo = srcFaceDetectResult.hands[k];
                    FaceRectInfo sourceRectInfo = faceDetectResult.hands[k];
                    srcFaceRectInfo.mRect.set((int) (sourceRectInfo.mRect.left * factor), (int) (sourceRectInfo.mRect.top * factor),
                            (int) (sourceRectInfo.mRect.right * factor), (int) (sourceRectInfo.mRect.bottom * factor));
                    srcFaceRectInfo.mRect.offset(offsetX, offsetY);
                    srcFaceRectInfo.faceIndex = sourceRectInfo.faceIndex;
                }
                srcFaceDetectResult.actionFlags = faceDetectResult.actionFlags;
                srcFaceDetectResult.actionInfo.copyFrom(faceDetectResult.actionInfo);
                srcFaceDetectResult.frameData = faceDetectResult.frameData;
                srcFaceDetectResult.dataLength = faceDetectResult.dataLength;
                // Reports the surface size, the coordinate space the points were just moved into.
                srcFaceDetectResult.width = srcWidth;
                srcFaceDetectResult.height = srcHeight;
                srcFaceDetectResult.rowStride = faceDetectResult.rowStride;
                srcFaceDetectResult.pixelStride = faceDetectResult.pixelStride;
                srcFaceDetectResult.yuvBuffer = faceDetectResult.yuvBuffer;
                // These are the incoming offsets, not the centring offsets computed above.
                srcFaceDetectResult.offsetX = faceDetectResult.offsetX;
                srcFaceDetectResult.offsetY = faceDetectResult.offsetY;
                srcFaceDetectResult.faceRect.set((int) (faceDetectResult.faceRect.left * factor),
                        (int) (faceDetectResult.faceRect.top * factor), (int) (faceDetectResult.faceRect.right * factor),
                        (int) (faceDetectResult.faceRect.bottom * factor));
                srcFaceDetectResult.faceRect.offset(offsetX, offsetY);
                srcFaceDetectResult.extraInfos = faceDetectResult.extraInfos;
                srcFaceDetectResult.cvResultHandle = faceDetectResult.cvResultHandle;
                srcFaceDetectResult.cvFaceFittingResultHandle = faceDetectResult.cvFaceFittingResultHandle;
                srcFaceDetectResult.isRunning = faceDetectResult.isRunning;
                // frameCounter is not reassigned in this branch. The faces of the object it
                // already holds are scaled in place, without the centring offset.
                for (int i = 0; i < srcFaceDetectResult.frameCounter.count; ++i) {
                    FaceSlot faceSlot = srcFaceDetectResult.frameCounter.faces[i];
                    for (int j = 0; j < faceSlot.points.length; j++) {
                        faceSlot.points[j].point.x *= factor;
                        faceSlot.points[j].point.y *= factor;
                    }
                }
            }
        }
        // Pending switches are applied after the copy and before the render is chosen, so a switch
        // requested before this frame is drawn with this frame's data.
        processQueue(mPendingQueue);
        // The viewport covers the full surface regardless of the fitted detection size.
        GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);

        final DetectResult detectResult = mFaceDetectResult;
        int width = mSurfaceWidth;
        int height = mSurfaceHeight;
        FrameRender frameRender = getFrameRender();
        if (frameRender == null) {
            Logger.error(TAG, "doRender mFrameRender is null!");
        } else {
            // Runs only in mode 1 with at least one face, moving the reused result's points in
            // place after they were copied.
            if ((detectResult != null) && detectResult.faceCount > 0 && 1 == mFaceMode) {
                // map the points into the central 65% of the surface
                int ofX = (int) (width * 0.175f);
                int ofY = (int) (height * 0.175f);
                // Iterates every allocated slot, not just the first faceCount.
                for (int faceCounter = 0; faceCounter < detectResult.faces.length; faceCounter++) {
                    PointF[] landmarks = detectResult.faces[faceCounter].landmarks;
                    int lcount = landmarks.length;
                    for (int j = 0; j < lcount; ++j) {
                        landmarks[j].x = (float) (landmarks[j].x * 0.65 + ofX);
                        landmarks[j].y = (float) (landmarks[j].y * 0.65 + ofY);
                    }
                    PointF[] lipOuterPoints = detectResult.faces[faceCounter].lipOuterPoints;
                    PointF[] lipInnerPoints = detectResult.faces[faceCounter].lipInnerPoints;
                    PointF[] leftEyePoints = detectResult.faces[faceCounter].leftEyePoints;
                    PointF[] rightEyePoints = detectResult.faces[faceCounter].rightEyePoints;
                    PointF[] contourPoints = detectResult.faces[faceCounter].contourPoints;
                    for (int j = 0; j < 13; ++j) {
                        lipOuterPoints[j].x = (float) (lipOuterPoints[j].x * 0.65 + ofX);
                        lipOuterPoints[j].y = (float) (lipOuterPoints[j].y * 0.65 + ofY);
                        lipInnerPoints[j].x = (float) (lipInnerPoints[j].x * 0.65 + ofX);
                        lipInnerPoints[j].y = (float) (lipInnerPoints[j].y * 0.65 + ofY);
                    }

                    for (int j = 0; j < 22; ++j) {
                        leftEyePoints[j].x = (float) (leftEyePoints[j].x * 0.65 + ofX);
                        leftEyePoints[j].y = (float) (leftEyePoints[j].y * 0.65 + ofY);
                        rightEyePoints[j].x = (float) (rightEyePoints[j].x * 0.65 + ofX);
                        rightEyePoints[j].y = (float) (rightEyePoints[j].y * 0.65 + ofY);
                    }
                    for (int j = 0; j < 64; ++j) {
                        contourPoints[j].x = (float) (contourPoints[j].x * 0.65 + ofX);
                        contourPoints[j].y = (float) (contourPoints[j].y * 0.65 + ofY);
                    }
                }
            }
            // The direction is passed before bindInput and draw, so the render has it for this
            // frame.
            if (mOrientationSensor != null) {
                frameRender.onTextureChanged(mOrientationSensor.getDirection());
            }
            // The render receives the reused result together with the surface size.
            frameRender.bindInput(detectResult, width, height);
            frameRender.draw(texId, texFormat, mVertexBuffer, mTextureBuffer);
        }
        // Post actions run after the draw, under the same status check as pending ones.
        processQueue(mPostQueue);

        EventBus.instance.publisher.publish(EventMessage.obtain(27, 0));
        // Returns true on every path, including when no render is set.
        return true;
    }

    @Override
    public final FrameRender getFrameRender() {
        // Can return null before the first scene switch has been processed.
        return mUseFrontScene ? mFrontScene : mBackScene;
    }

    @Override
    public final void queueEvent(Runnable event) {
        // Events are dropped silently if no surface has been attached.
        if (glView != null) {
            glView.queueEvent(event);
        }
    }

    @Override
    public final void requestRender() {
        // attachSurface must be called first, because glView is used without a null check.
        glView.requestRender();
    }

    @Override
    public final void requestDraw() {
        // Behaves exactly like requestRender.
        glView.requestRender();
    }

    @Override
    public final void pause() {
        // Only the render returned by getFrameRender is paused; the other scene is left as is.
        FrameRender frameRender = getFrameRender();
        if (frameRender != null) {
            frameRender.pause();
        }
    }

    @Override
    public final void resume() {
        FrameRender frameRender = getFrameRender();
        if (frameRender != null) {
            frameRender.resume();
        }
    }

    @Override
    public final void release() {
        Logger.info(TAG, "release all, tid: " + Thread.currentThread().getId());
        // Both scenes are released, but their references stay set.
        if (mFrontScene != null) {
            mFrontScene.releaseNoGLESRes();
            mFrontScene.destroy();
        }
        if (mBackScene != null) {
            mBackScene.releaseNoGLESRes();
            mBackScene.destroy();
        }
        // After this, processQueue runs no further actions until init sets the status back to
        // normal.
        mStatus = STATUS_RELEASED;
    }

    @Override
    public final Point getSurfaceSize() {
        // Null until the first onSizeChanged with a new size.
        return mSurfaceSize;
    }

    @Override
    public final AspectRatioUtils.Size getStats() {
        // Returns one shared Size object updated on each call; a caller that keeps it sees later
        // values, so copy the fields if needed.
        if (mViewportSize == null) {
            mViewportSize = new AspectRatioUtils.Size();
        }
        mViewportSize.width = mSurfaceWidth;
        mViewportSize.height = mSurfaceHeight;
        return mViewportSize;
    }

    private void initFaceResult() {
        // Five face slots and five hand slots, fixed for the object's lifetime; processFrame
        // indexes them by the incoming counts.
        this.mFaceDetectResult = new DetectResult();
        this.mFaceDetectResult.actionInfo = new ImageFrame();
        this.mFaceDetectResult.faces = new FaceTracker[5];
        for (int i = 0; i < 5; ++i) {
            this.mFaceDetectResult.faces[i] = new FaceTracker();
        }
        mFaceDetectResult.hands = new FaceRectInfo[5];
        for (int i = 0; i < 5; ++i) {
            mFaceDetectResult.hands[i] = new FaceRectInfo();
        }
    }
}
