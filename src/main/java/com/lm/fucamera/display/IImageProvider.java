package com.lm.fucamera.display;

import android.graphics.RectF;

import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.render.Frame.FrameSnapshot;

/**
 * Frame source driven through init, start, pause, resume, stop and release.
 */
public interface IImageProvider {
    @Deprecated
    interface LegacyMarker {
    }

    void init();

    void applyConfig(String config);

    void pause();

    void start();

    void stop();

    void releaseGl();

    void release();

    void resume();

    void setSurfaceSize(int w, int h);

    void setMaxFaceCount(int maxFaceCount);

    void setRenderTarget(FrameRenderTarget renderer);

    void setCropRect(RectF cropRect);

    void setFlags(DefaultFlags flags);

    FrameSession getFrameSession();

    /**
     * Unchecked, so it can propagate through methods that declare no exceptions.
     */
    class RetrieveException extends RuntimeException {
        public RetrieveException(String error) {
            super(error);
        }
    }

    /** What a camera view tells its owner of the faces it finds; the owner's listener takes none yet. */
    interface FaceDetectListener {
    }

    interface FrameSession<T> {
        void onFrameStart();

        int getFrameIndex();

        FrameSnapshot getFrameInfo();

        DetectResult getDetectResult();

        boolean valid();

        /** Hands the frame back to its provider once it has been presented. */
        void release();
    }
}
