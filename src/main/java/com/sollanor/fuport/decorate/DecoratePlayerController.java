/*
 * Drives a looping video preview through an effect renderer. setResource builds the renderer, a
 * frame queue and a player wired to both, and play, pause, seekTo and setRange then steer that
 * player. A main-looper timer reports progress on each tick. When the position nears the clip end,
 * or the player reports state 4, the timer seeks back to startPoint and restarts itself. Positions
 * are in microseconds while durationMs is in milliseconds. play, pause and seekTo do nothing until
 * setResource has run.
 */
package com.sollanor.fuport.decorate;

import android.content.Context;
import android.os.Looper;

import com.sollanor.fuport.common.bitmap.ScreenInfo;
import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.sollanor.fuport.decorate.mediaplayer.FrameQueue;
import com.sollanor.fuport.decorate.mediaplayer.PlayerRenderer;
import com.sollanor.fuport.decorate.preview.EffectRenderer;
import com.sollanor.fuport.decorate.mediaplayer.VideoPlayer;
import com.lemon.faceu.plugin.camera.base.CameraRenderer;
import com.lemon.faceu.plugin.camera.middleware.EffectCallbackHolder;
import com.lemon.faceu.plugin.camera.middleware.EffectStatusListener;
import com.lemon.faceu.plugin.camera.middleware.EffectTranslator;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.pieffect.EffectEngineWrapper;
import com.lm.components.thread.TimedHandler;
import com.lm.components.utils.DeviceUtils;

public final class DecoratePlayerController implements VideoPlayer.PlayerListener {
    final private Context mContext;
    protected boolean isDisplayRotated = DeviceUtils.isDisplayRotated();
    FuFrameGLSurfaceView glSurfaceView;
    String videoPath;
    /**
     * Clip length in milliseconds. startPoint and player positions are in microseconds, hence the
     * factor 1000 wherever they meet.
     */
    long durationMs = 10000;
    long startPoint = 0;

    /**
     * Screen size until setResource replaces it with the video's size.
     */
    int mVideoWidth = ScreenInfo.getDisplayMetrics().widthPixels;
    int mVideoHeight = DeviceUtils.getScreenHeight();
    float aspectRatio = -1f;
    VideoPlayer player;
    FrameQueue mediaPlayer;
    boolean isPlaying = false;

    long mEffectId = EffectInfo.DEFAULT_EFFECT_ID;
    long seekTime;
    long pauseTime;
    /**
     * The detach listener boxes this value into the lock it hands to the renderer and then waits
     * on.
     */
    long frameLock;

    boolean isPrepared = false;
    boolean isSeekPending = false;
    boolean isStopped = false;

    CameraRenderer fuEngine;
    EffectTranslator effectTranslator;
    EffectEngineWrapper effectEngine;
    EffectRenderer effectRenderer;
    long oldEngineHandle;
    /** The music panel is open: the preview stays released until it closes. */
    boolean musicActive = false;
    /** A restored page asked for its mute state again. */
    boolean muteRequested = false;
    EffectCallbackHolder effectParams;
    ProgressListener progressListener;
    TimedHandler loopTimer;
    /**
     * Runs on the main looper at each tick: it reports progress, then loops back when due.
     * Example: with startPoint 2,000,000 µs and durationMs 5000, the rewind happens once the
     * position reaches 6,950,000 µs, which is 50 ms before the clip end.
     */
    TimedHandler.TimerListener playerCallback = new TimedHandler.TimerListener() {
        @Override
        public final void onTick() {
            if (progressListener != null) {
                // Fraction of the clip played: 2,500,000 µs past startPoint with durationMs 5000
                // reports 0.5.
                progressListener.onProgress((float)(player.position.get() - startPoint) / (float) (durationMs * 1000));
            }
            // isSeekPending forces the rewind even before the end threshold is reached.
            if (player.position.get() >= startPoint + (durationMs - 50) * 1000 || isSeekPending) {
                isSeekPending = false;
                if (player != null) {
                    player.setPlaying(true);
                    player.seek(startPoint);
                    // The timer is cancelled before it starts again, so only the new schedule
                    // drives ticks; here the first argument is 100, where play uses 0.
                    loopTimer.cancel();
                    loopTimer.startRepeating(100, 50);
                    Logger.info("FragmentFuFramePlayer", "mStartPoint is " + startPoint + " mDurationTime " + durationMs);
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
            Logger.debug("FragmentFuFramePlayer", "FuFramePlayerException " + throwable.getMessage());
        }
    }

    @Override
    public final void onStateChanged(int status) {
        if (progressListener != null) {
            progressListener.onPlayerState(status);
        }
        // State 4 sets isSeekPending, so the next tick takes the rewind branch and the clip
        // restarts at startPoint; state 3 only marks the preview as playing.
        if (status == 4) {
            isPlaying = false;
            isSeekPending = true;
        } else if (status == 3) {
            isPlaying = true;
        }
    }

    /**
     * Builds the preview: the effect renderer on the page's GL view, the audio queue and the video
     * player that feeds both. durationSec is the clip length in seconds.
     */
    final void setResource(EffectEngineWrapper wrapper, long engineId, long oldEngineId, EffectCallbackHolder holder,
                           EffectTranslator translator, EffectStatusListener statusListener, String path,
                           long durationSec, int width, int height, boolean frontCamera) {
        effectEngine = wrapper;
        oldEngineHandle = oldEngineId;
        effectParams = holder;
        effectTranslator = translator;
        videoPath = path;
        // Seconds to milliseconds: 10 gives 10000, the field's default.
        durationMs = durationSec * 1000;
        mVideoWidth = width;
        mVideoHeight = height;
        effectRenderer = new EffectRenderer(wrapper, engineId);
        // The same renderer serves as fuEngine for the face and effect setters, and through
        // PlayerRenderer it also draws the player's frames.
        fuEngine = effectRenderer;
        effectRenderer.setSurfaceView(glSurfaceView);
        effectRenderer.attachDetector();
        mediaPlayer = new FrameQueue();
        player = new VideoPlayer(path, width, height, mediaPlayer, new PlayerRenderer(effectRenderer));
        player.setListener(this);
        // Ticks run on the main thread, where playerCallback reads and rewinds the player.
        loopTimer = new TimedHandler(Looper.getMainLooper(), playerCallback);
        // Set only after every collaborator has been created.
        isPrepared = true;
    }

    final void play() {
        if (player == null) {
            return;
        }
        player.setPlaying(true);
        isPlaying = true;
        // Cancelled before restarting, as in the loop branch, so only the new schedule drives the
        // ticks.
        loopTimer.cancel();
        loopTimer.startRepeating(0, 50);
    }

    final void pause() {
        if (player == null) {
            return;
        }
        player.setPlaying(false);
        isPlaying = false;
        // Kept in the player's position units, microseconds like startPoint.
        pauseTime = player.position.get();
        // With the timer cancelled, no progress report or loop-back runs while paused.
        loopTimer.cancel();
    }

    /** Shows the frame at positionUs (microseconds) without playing on. */
    final void seekTo(long positionUs) {
        if (player == null) {
            return;
        }
        // Only records the target; unlike setRange, this leaves the loop bounds unchanged.
        seekTime = positionUs;
        player.seek(positionUs);
    }

    /** The selected clip: start and length in seconds; playback loops over it. */
    final void setRange(float startSeconds, float seconds) {
        // Example: 1.5 and 4 give startPoint 1,500,000 µs and durationMs 4000, and the player
        // jumps to the new start at once.
        startPoint = (long) (startSeconds * 1000000);
        durationMs = (long) (seconds * 1000);
        if (player != null) {
            player.seek(startPoint);
        }
    }

    /**
     * Muting is done by pausing the frame queue: setLooping stores its flag as the queue's paused
     * field.
     */
    final void setAudioMuted(boolean muted) {
        setLooping(muted);
    }

    final void setMaxFaceCount(int count) {
        // Ignored for counts of zero or less, and before setResource has set fuEngine.
        if (fuEngine != null && count > 0) {
            fuEngine.setMaxFaceCount(count);
        }
    }

    final void setDetectFlags(String flags) {
        // Has no null check on fuEngine, so call it only after setResource.
        fuEngine.setDetectFlags(flags);
    }

    /** level is the face model's percent, scaled as the composer does: 40 gives degree 0.5. */
    final void setEffectLevel(int level) {
        // Also needs setResource first; with this scale, 80 gives a degree of 1.0.
        fuEngine.setDeformationDegree(0.0125f * level);
    }

    final void setLooping(boolean paused) {
        // player and mediaPlayer are created together in setResource, so a non-null player means
        // the queue exists.
        if (player != null) mediaPlayer.paused = paused;
    }

    /**
     * Called from the timer tick and from player state changes; onPlayerState receives the
     * player's state code unchanged.
     */
    interface ProgressListener {
        void onProgress(float progress);
        void onPlayerState(int state);
    }

}
