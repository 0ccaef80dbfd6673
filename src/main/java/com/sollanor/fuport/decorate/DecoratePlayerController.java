package com.sollanor.fuport.decorate;

import android.content.Context;

import com.sollanor.fuport.common.bitmap.ScreenInfo;
import com.sollanor.fuport.decorate.mediaplayer.FrameQueue;
import com.sollanor.fuport.decorate.mediaplayer.VideoPlayer;
import com.lemon.faceu.plugin.camera.engine.PanelState;
import com.lemon.faceu.plugin.camera.middleware.EffectCallbackHolder;
import com.lemon.faceu.plugin.camera.middleware.EffectStatusListener;
import com.lemon.faceu.plugin.camera.middleware.EffectTranslator;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.pieffect.EffectEngineWrapper;
import com.lm.components.thread.TimedHandler;
import com.lm.components.utils.DeviceUtils;

public final class DecoratePlayerController implements VideoPlayer.PlayerListener {
    final private Context mContext;
    protected boolean isDisplayRotated = DeviceUtils.isDisplayRotated();
    FuFrameGLSurfaceView glSurfaceView;
    String videoPath;
    long durationMs = 10000;
    long startPoint = 0;

    int mVideoWidth = ScreenInfo.getDisplayMetrics().widthPixels;
    int mVideoHeight = DeviceUtils.getScreenHeight();
    float aspectRatio = -1f;
    VideoPlayer player;
    FrameQueue mediaPlayer;
    boolean isPlaying = false;

    long mEffectId = -413;
    long seekTime;
    long pauseTime;
    long frameLock;

    boolean isPrepared = false;
    boolean isSeekPending = false;
    boolean isStopped = false;

    PanelState fuEngine;
    EffectTranslator effectTranslator;
    EffectEngineWrapper effectEngine;
    EffectStatusListener renderer;
    EffectCallbackHolder effectParams;
    ProgressListener progressListener;
    TimedHandler loopTimer;
    TimedHandler.TimerListener playerCallback = new TimedHandler.TimerListener() {
        @Override
        public final void onTick() {
            if (progressListener != null) {
                // Position is in microseconds, matching durationMs * 1000. With durationMs 10000,
                // startPoint 0 and position 5,000,000, progress is 0.5.
                progressListener.onProgress((float)(player.position.get() - startPoint) / (float) (durationMs * 1000));
            }
            // Loops 50 ms before the clip end, at startPoint + 9,950,000 with the defaults, or on
            // the tick after a state 4 report.
            if (player.position.get() >= startPoint + (durationMs - 50) * 1000 || isSeekPending) {
                isSeekPending = false;
                if (player != null) {
                    player.setPlaying(true);
                    // Seeks back to startPoint and restarts the timer so ticks resume from the
                    // loop point.
                    player.seek(startPoint);
                    loopTimer.cancel();
                    loopTimer.startRepeating(100, 50);
                    Logger2.info("FragmentFuFramePlayer", "mStartPoint is " + startPoint + " mDurationTime " + durationMs);
                }
            }
        }
    };

    DecoratePlayerController(Context context, FuFrameGLSurfaceView view, ProgressListener listener) {
        mContext = context;
        glSurfaceView = view;
        progressListener = listener;
    }

    @Override
    public final void onError(Throwable throwable) {
        if (throwable != null) {
            Logger2.debug("FragmentFuFramePlayer", "FuFramePlayerException " + throwable.getMessage());
        }
    }

    @Override
    public final void onStateChanged(int status) {
        if (progressListener != null) {
            progressListener.onPlayerState(status);
        }
        // State 4 stops playback and makes the next tick seek back to startPoint; state 3 marks
        // playback as running.
        if (status == 4) {
            isPlaying = false;
            isSeekPending = true;
        } else if (status == 3) {
            isPlaying = true;
        }
    }

    final void setDetectFlags(String flags) {
        fuEngine.setDetectFlags(flags);
    }

    final void setEffectLevel(int level) {
        fuEngine.setEffectLevel(level);
    }

    /**
     * Does nothing until a player exists.
     */
    final void setLooping(boolean paused) {
        if (player != null) mediaPlayer.paused = paused;
    }

    interface ProgressListener {
        void onProgress(float progress);
        void onPlayerState(int state);
    }

}
