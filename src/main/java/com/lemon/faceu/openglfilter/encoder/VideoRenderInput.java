/*
 * Feeds frames from the render thread into a TextureMovieEncoder, and drives recording with a
 * small state machine held in recordingStatus. onFrameAvailable is called once per frame. It
 * starts the encoder on the first enabled frame using the caller's current EGL context, restarts
 * it with a new context from state 2, or stops it when recording is disabled, and it forwards a
 * frame only if its timestamp increases. onRecorderReady blocks on lock until that first frame has
 * arrived and then starts recording into the encoder Surface.
 */
package com.lemon.faceu.openglfilter.encoder;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.os.Build;
import android.view.Surface;

import com.lemon.faceu.openglfilter.core.GlCubeData;
import com.lemon.faceu.openglfilter.gpuimage.config.GPUImageFilter;
import com.lemon.faceu.sdk.utils.Logger;

import java.nio.FloatBuffer;
import java.util.concurrent.Semaphore;

/**
 * 将渲染帧送入视频编码器
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class VideoRenderInput {

    /**
     * 当前滤镜
     */
    GPUImageFilter renderConfig = new GPUImageFilter();
    /**
     * Output size, sent to the encoder in setSize and again when recording starts or resumes.
     */
    int width = 0, height = 0;

    /**
     * 是否请求开始录制
     */
    boolean recordingEnabled;

    /**
     * 录制状态
     * <ul>
     * <li>0：未录制</li>
     * <li>1：录制中</li>
     * <li>2：等待恢复录制</li>
     * </ul>
     */
    int recordingStatus;

    /**
     * 录制编码
     */
    TextureMovieEncoder encoder;

    /**
     * 录制参数
     */
    TextureMovieEncoder.EncoderConfig encodeRequest;

    /**
     * Largest timestamp forwarded so far; a frame whose timestamp is not greater than this is
     * dropped.
     */
    long lastTimestamp = 0;
    /**
     * Counts frames that came with timestamp 0; once it passes five, every later call uses
     * System.nanoTime() instead.
     */
    int sameTimestampCount = 0;

    /**
     * Guards frameReceived and carries the wake-up from onFrameAvailable to onRecorderReady.
     */
    private final Object lock = new Object();
    private boolean frameReceived = false;

    public VideoRenderInput() {
        encoder = new TextureMovieEncoder();
        encoder.setFilter(renderConfig);
        encodeRequest = new TextureMovieEncoder.EncoderConfig();
    }

    public final void setRenderConfig(GPUImageFilter config) {
        this.renderConfig = config;
        encoder.setFilter(renderConfig);
    }

    public final void setRecordingEnabled(boolean enable) {
        Logger.i("VideoRenderInput", "setRecordingEnabled " + enable);
        this.recordingEnabled = enable;

        if (!recordingEnabled) {
            // With recording now off, this call stops the encoder if the state is 1 or 2 and sets
            // it to 0, so the empty frame is never forwarded and null comes back.
            onFrameAvailable(-1, -1L, null, null);
            // Resetting the flag makes the next recording wait for a fresh first frame; any waiter
            // is woken and leaves, because recordingEnabled is now false.
            synchronized (lock) {
                frameReceived = false;
                lock.notifyAll();
            }
        }
    }

    /**
     * 录制器就绪后开始编码
     * @param surface 编码器输入 surface
     */
    public final void onRecorderReady(final Surface surface) {
        Logger.i("VideoRenderInput", "handleWhenRecorderReady");
        // Blocks the caller until onFrameAvailable has started the encoder or recording has been
        // disabled.
        waitRecvAvailableFrame();

        if (encoder != null && recordingEnabled) {
            // Only state 1 goes on: the surface is set, recording starts, and then the filter and
            // size are applied again.
            if (recordingStatus == 1) {
                encodeRequest.surface = surface;
                encoder.startRecording2(encodeRequest);
                encoder.setFilter(renderConfig);
                encoder.updateOutputSize(width, height);
                encoder.postEmptyFrame();
            }
        }
    }

    private void waitRecvAvailableFrame() {
        synchronized (lock) {
            // The loop re-checks the condition after each wake-up; an interrupt is logged and the
            // wait continues.
            while (recordingEnabled && (!frameReceived)) {
                try {
                    Logger.i("VideoRenderInput", "wait receive available frame...");
                    lock.wait(); // there is a notifyAll() after frameReceived set to true
                } catch (InterruptedException e) {
                    Logger.e("VideoRenderInput", "interrupt on waitRecvAvailableFrame, "
                            + e);
                }
            }
        }
    }

    /**
     * 修改渲染大小
     */
    public final void setSize(int w, int h) {
        width = w;
        height = h;
        encoder.updateOutputSize(width, height);
    }

    /**
     * 更新纹理信息，供录制线程使用
     */
    public final Semaphore onFrameAvailable(int textureId, long timestamp,
                                            FloatBuffer cubeBuffer,
                                            FloatBuffer textureBuffer) {
        Logger.i("VideoRenderInput", "onFrameAvailable->mRecordingEnabled="
                + recordingEnabled + " , mRecordingStatus=" + recordingStatus);
        if (recordingEnabled && encodeRequest != null) {
            switch (recordingStatus) {
                case 0:
                    // The encoder shares whatever context is current on the calling thread, so
                    // this call must come from the render thread while its context is current.
                    encodeRequest.sharedContext = EGL14.eglGetCurrentContext();
                    encoder.start();
                    recordingStatus = 1;

                    synchronized (lock) {
                        frameReceived = true;
                        lock.notifyAll();
                    }
                    break;
                case 1:
                    break;
                case 2:
                    // Resuming takes the context that is current now and applies the filter and
                    // size again before returning to state 1.
                    encoder.updateSharedContext(EGL14.eglGetCurrentContext());
                    encoder.setFilter(renderConfig);
                    encoder.updateOutputSize(width, height);
                    recordingStatus = 1;
                    break;
                default:
                    throw new RuntimeException("unknown status " + recordingStatus);
            }
        } else {
            switch (recordingStatus) {
                case 0:
                    break;
                // falling through
                case 1:
                // States 1 and 2 both stop the encoder and return to 0.
                case 2:
                    encoder.stopRecording2();
                    recordingStatus = 0;
                    break;
                default:
                    throw new RuntimeException("unknown status " + recordingStatus);
            }
        }

        // Example: the sixth zero timestamp raises the count to 6, which is above 5, so from then
        // on System.nanoTime() replaces the value.
        if (timestamp == 0) {
            sameTimestampCount++;
        }
        // Negative timestamps, such as the -1 sent by setRecordingEnabled(false), are replaced at
        // once.
        if (timestamp < 0 || sameTimestampCount > 5) {
            timestamp = System.nanoTime();
        }

        if (GlCubeData.DEBUG) {
            Logger.d("VideoRenderInput",
                    "timestamp: %d, mLastFrameTs: %d, status: %d",
                    timestamp, lastTimestamp, recordingStatus);
        }
        // Only strictly increasing timestamps reach the encoder while recording; the caller gets
        // the encoder's Semaphore, or null when the frame is skipped.
        if (timestamp > lastTimestamp && recordingStatus == 1) {
            lastTimestamp = timestamp;
            return encoder.frameAvailable(textureId, timestamp,
                    cubeBuffer, textureBuffer);
        } else {
            return null;
        }
    }
}
