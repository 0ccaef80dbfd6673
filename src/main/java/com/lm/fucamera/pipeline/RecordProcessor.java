/*
 * Feeds a recorder from the render pipeline. Each frame is drawn into the next slot of a texture
 * ring, handed to the recorder with a timestamp and marked in use with the recorder's semaphore,
 * then passed on to the next node. Recording starts in the constructor and stops in destroy.
 */
package com.lm.fucamera.pipeline;

import android.os.SystemClock;
import android.util.Pair;

import com.lm.camerabase.common.FrameBufferQueue;
import com.lm.camerabase.utils.AspectRatioUtils;
import com.lm.fucamera.display.FrameRenderTarget;
import com.lm.fucamera.display.IImageProvider;
import com.lm.fucamera.record.RecordControl;

import java.util.concurrent.Semaphore;

public final class RecordProcessor extends BaseProcessor {

    private RecordControl recorder;
    private FrameBufferQueue textureRing;
    // 当前请求的纹理
    private Pair<Integer, Integer> pendingTexture;

    public RecordProcessor(FrameRenderTarget target, RecordControl control) {
        super(target);
        recorder = control;
        recorder.startRecord();
        final AspectRatioUtils.Size size = target.getStats();
        textureRing = new FrameBufferQueue();
        textureRing.resize(size.width, size.height);
    }

    @Override
    public final int process(IImageProvider.FrameSession session) {
        // 精度是毫秒
        long timestamp = SystemClock.uptimeMillis();
        // Milliseconds times 1,000,000 gives nanoseconds: 1500 ms becomes 1,500,000,000.
        timestamp *= 1000000;

        final int inputTextureId = session.getFrameIndex();
        // first is passed where processFrame takes its render target; second is the id given to
        // the recorder and returned.
        pendingTexture = textureRing.acquireNext();
        // 由引擎将当前帧渲染到该纹理
        context.processFrame(pendingTexture.first, inputTextureId, session.getDetectResult());
        // 添加至录制设备
        final Semaphore releaser = recorder.acquireSemaphore(pendingTexture.second, timestamp);
        textureRing.markInUse(pendingTexture.second, releaser);

        if (null != nextNode) {
            nextNode.process(session);
        }
        // Returns the recorded texture, not the next node's result.
        return pendingTexture.second;
    }

    @Override
    public final void destroy() {
        super.destroy();
        if (null != recorder) {
            recorder.stopRecord();
            recorder = null;
        }
        if (null != textureRing) {
            textureRing.destroy();
            textureRing = null;
        }
        pendingTexture = null;
    }
}
