/*
 * Wraps one media player and runs all player operations on a background HandlerThread. The public
 * methods (setDataSource, prepare, start, pause, release, setDisplay) post operation codes to
 * mOpHandler. handleMsg then runs each code on that thread after checking mCurrentState against
 * the states the operation accepts. Player listener events, request replies and failures go back
 * as messages to the caller's callback Handler. While a release is in flight, actions routed
 * through execAction are queued and run on the operation thread once the old player is gone. Error
 * counts per player type and the volume-changed flag are static, so they are shared by all
 * instances.
 */
package com.ss.android.ad.splash.core.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;
import android.view.Surface;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;

import com.ss.android.ad.splash.core.GlobalInfo;
import com.ss.android.ad.splash.core.video.danmaku.AndroidMediaPlayer;
import com.ss.android.ad.splash.core.video.danmaku.IMediaPlayer;
import com.ss.android.ad.splash.monitor.SplashAdMonitorEventManager;
import com.ss.android.ad.splash.utils.Logger;
import com.ss.android.ad.splash.utils.WeakHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * SS 播放器封装类
 */
public class SSMediaPlayerWrapper implements IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnPreparedListener, IMediaPlayer.OnSeekCompleteListener,
        WeakHandler.IHandler {
    /**
     * Player type codes; the constructor sets mediaPlayerType to TYPE_PLAYER_ANDROID, and only
     * TYPE_PLAYER_SS is checked, in OP_SET_DISPLAY.
     */
    public static final int TYPE_PLAYER_ANDROID = 0; // 系统播放器
    public static final int TYPE_PLAYER_IJK = 1; // 旧播放器
    public static final int TYPE_PLAYER_SS = 2; // 新播放器
    private static final int TYPE_PLAYER_NONE = -1; // 未确定播放器

    private static final int OP_START = 100; // 播放
    private static final int OP_PAUSE = 101; // 暂停
    private static final int OP_RESET = 102; // 重置,回到idle状态

    private static final int OP_RELEASE = 103; // 释放资源,可以从任意状态到end

    private static final int OP_PREPARE_ASYNC = 104; // 初始化,可以发生在initialized和stop状态
    private static final int OP_STOP = 105; // 停止,之后需要重新初始化

    private static final int OP_SEEKTO = 106;
    private static final int OP_SET_DATASOURCE = 107;
    /**
     * Public because handleMsg reuses these two codes as the what of the reply it sends to the
     * callback handler, with a Long as obj.
     */
    public static final int OP_REQUEST_DURATION = 108;
    public static final int OP_REQUEST_CUR_POSITION = 109;

    private static final int OP_SET_DISPLAY = 110;
    private static final int OP_SET_SURFACE = 111;

    /**
     * Codes posted to mCallbackHandler: 301 to 306 come from the player listener methods, 308 to
     * 310 from handleMsg.
     */
    public static final int CALLBACK_ON_BUFFERING_UPDATE = 301;
    public static final int CALLBACK_ON_COMPLETE = 302;
    public static final int CALLBACK_ON_ERROR = 303;
    public static final int CALLBACK_ON_INFO = 304;
    public static final int CALLBACK_ON_PREPARE = 305;
    public static final int CALLBACK_ON_SEEK_COMPLETE = 306;
    public static final int CALLBACK_ON_STATE_ERROR = 308;

    public static final int CALLBACK_ON_RELEASED = 309;         //是否真正释放了资源
    public static final int CALLBACK_ON_MP_EXCEPTION = 310;     //播放器异常

    //播放器状态
    private static final int STAT_END = 203;
    /**
     * Values held in mCurrentState; handleMsg compares against them before each operation and
     * moves to STAT_ERROR when an operation arrives in a state it does not accept.
     */
    private static final int STAT_ERROR = 200;
    private static final int STAT_IDLE = 201;
    public static final int STAT_INITIALIZED = 202;
    public static final int STAT_PAUSED = 207;
    public static final int STAT_PREPARED = 205;
    public static final int STAT_STARTED = 206;
    public static final int STAT_STOPPED = 208;
    public static final int STAT_PLAYBACK_COMPLETE = 209;

    private static final String TAG = "SSMediaPlayeWrapper";

    /**
     * mOpHandler serializes every player call on the VideoManager thread; mCallbackHandler belongs
     * to the caller and receives every result.
     */
    private Handler mOpHandler;
    private Handler mCallbackHandler;

    private IMediaPlayer mMediaPlayer = null;
    /**
     * Set by release() just before OP_RELEASE is sent and cleared by handleMsg after the player is
     * released; while it is set, execAction queues work instead of running it.
     */
    private boolean mIsReleasing;
    private boolean mLooping = false;
    /**
     * Filled only while mIsReleasing is set, emptied by release() and run once a release finishes.
     */
    private ArrayList<Runnable> mPendingActions; //释放过程中用数组缓存动作
    /**
     * Limits CALLBACK_ON_STATE_ERROR to one report per player; initMediaPlayer clears it for each
     * new player.
     */
    private boolean mLogStateError = false;
    private int mCurrentState = STAT_IDLE;
    /**
     * Set by pause() and cleared by start() or by a pause that succeeds; onPrepared reads it to
     * decide between pausing and auto-starting.
     */
    private boolean hasPendingPauseCommand;
    /**
     * Seek target used once by the first successful OP_START when it is above 0, then reset to -1.
     */
    private long mFirstSeekToPosition = -1;
    //播放器类型
    private int mediaPlayerType = TYPE_PLAYER_ANDROID;
    /**
     * Static, so one instance can restore a volume change recorded by another; mLastVolume is per
     * instance.
     */
    private static boolean mIsVolumeChanged;
    private int mLastVolume;
    /**
     * Static error count per player type: onError increments it, onCompletion and onPrepared
     * remove the entry.
     */
    private static Map<Integer, Integer> errorTypeMap = new HashMap<>();
    /**
     * Guarded by its own monitor; OP_SET_SURFACE never attaches a texture that is in this set.
     */
    private final Set<SurfaceTexture> abandonedSurfaceTextures = new HashSet<>();

    //Tcp Read Buffer
    private static final int OP_GET_READ_BYTES = 201;
    /**
     * readBytesBuilder is read and cleared only under this lock; removeTcpReadBytesMsg also
     * removes OP_GET_READ_BYTES messages from mOpHandler.
     */
    private final Object readBytesLock = new Object();
    private StringBuilder readBytesBuilder = null;

    /**
     * Delegates with TYPE_PLAYER_NONE.
     */
    public SSMediaPlayerWrapper(Handler callbackHandler) {
        this(callbackHandler, TYPE_PLAYER_NONE);
    }

    /**
     * Starts a new HandlerThread for each instance, whose looper backs a WeakHandler that
     * dispatches to handleMsg; the player is created right away, so mMediaPlayer is non-null when
     * construction ends.
     */
    public SSMediaPlayerWrapper(Handler callbackHandler, int playerType) {
        mediaPlayerType = TYPE_PLAYER_ANDROID;
        mCallbackHandler = callbackHandler;
        HandlerThread handlerThread = new HandlerThread("VideoManager");
        handlerThread.start();
        mOpHandler = new WeakHandler(handlerThread.getLooper(), this);
        initMediaPlayer();
    }

    /**
     * Creates a player only when none exists, for example after OP_RELEASE has nulled it. It
     * registers this wrapper for all six listener events, applies mLooping and re-arms the
     * one-time state-error report.
     */
    private void initMediaPlayer() {
        if (mMediaPlayer == null) {
            Logger.d(TAG, "SSMediaPlayerWrapper use System Mediaplayer");
            mMediaPlayer = new AndroidMediaPlayer();
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnSeekCompleteListener(this);
            mMediaPlayer.setOnInfoListener(this);
            mMediaPlayer.setLooping(mLooping);
            mLogStateError = false;
        }
    }

    /**
     * 判断SurfaceTexture是否已被废弃
     */
    private boolean isSurfaceTextureAbandoned(@NonNull SurfaceTexture surfaceTexture) {
        // Java monitors are reentrant, so OP_SET_SURFACE can call this while it already holds the
        // same lock.
        synchronized (abandonedSurfaceTextures) {
            return abandonedSurfaceTextures.contains(surfaceTexture);
        }
    }

    /**
     * The mute or unmute is applied on the caller's thread straight to the player. Without
     * prepare, OP_START is posted with a 50 ms delay, so a pause() inside that window removes it
     * before it runs.
     */
    public void start(final boolean needPrepare, final long firstSeekToPosition, final boolean needSound) {
        //清除待执行的暂停
        hasPendingPauseCommand = false;

        if (!needSound) {
            if (mMediaPlayer != null) {
                setQuietPlay(true);
            }
        } else {
            if (mMediaPlayer != null) {
                setQuietPlay(false);
            }
        }

        // Example: start(true, 3000, false) mutes, queues OP_PREPARE_ASYNC and stores 3000; the
        // first successful OP_START seeks to 3000 and resets the field to -1.
        if (needPrepare) {
            prepare();
            mFirstSeekToPosition = firstSeekToPosition;
        } else {
            execAction(new Runnable() {
                @Override
                public void run() {
                    mOpHandler.sendEmptyMessageDelayed(SSMediaPlayerWrapper.OP_START, 50);
                }
            });
        }
    }

    /**
     * The flag lets onPrepared apply a pause that arrived before preparation. OP_PAUSE itself is
     * valid only from started, paused or completed; from any other state handleMsg marks it
     * invalid and sets STAT_ERROR.
     */
    public void pause() {
        //1、取消延迟的开始播放
        mOpHandler.removeMessages(SSMediaPlayerWrapper.OP_START);
        //2、标记有待执行的暂停
        hasPendingPauseCommand = true;
        //3、开始发送handler暂停
        mOpHandler.sendEmptyMessage(OP_PAUSE);
    }

    /**
     * Marks the state STAT_END at once on the caller's thread and returns early when there is no
     * player, leaving mIsReleasing unchanged. Queued actions and all pending messages are dropped
     * first. mIsReleasing is then set before OP_RELEASE is sent, so later actions wait until the
     * release is done.
     */
    public void release() {
        mCurrentState = STAT_END;

        if (mMediaPlayer == null) {
            return;
        }
        clearPendingActions();
        if (mOpHandler != null) {
            try {
                removeTcpReadBytesMsg("release");
                mOpHandler.removeCallbacksAndMessages(null);
                mIsReleasing = true;
                SSMediaPlayerWrapper.this.mOpHandler.sendEmptyMessage(OP_RELEASE);
            } catch (Throwable e) {
                // ignore
            }
        }


    }

    /**
     * During a release this is deferred; initMediaPlayer then builds a fresh player before
     * OP_SET_DISPLAY is sent.
     */
    public void setDisplay(final SurfaceHolder holder) {
        execAction(new Runnable() {
            @Override
            public void run() {
                initMediaPlayer();
                if (mOpHandler != null) {
                    mOpHandler.obtainMessage(OP_SET_DISPLAY, holder).sendToTarget();
                }
            }
        });
    }

    /**
     * Not routed through execAction. The reply carries 0 unless the player is started or paused.
     */
    public void requestDuration() {

        if (mOpHandler != null) {
            mOpHandler.obtainMessage(OP_REQUEST_DURATION).sendToTarget();
        }
    }

    /**
     * Routed through execAction, so a prepare issued during a release is sent only after
     * OP_RELEASE has run.
     */
    public void prepare() {
        execAction(new Runnable() {
            @Override
            public void run() {
                if (mOpHandler != null) {
                    mOpHandler.sendEmptyMessage(OP_PREPARE_ASYNC);
                }
            }
        });
    }

    /**
     * Like setDisplay, this creates a player first when the previous one was released.
     */
    public void setDataSource(final String path) {
        execAction(new Runnable() {
            @Override
            public void run() {
                initMediaPlayer();
                if (mOpHandler != null) {
                    mOpHandler.obtainMessage(OP_SET_DATASOURCE, path).sendToTarget();
                }
            }
        });

    }

    /**
     * Runs on the VideoManager thread and drops every message while mMediaPlayer is null. Each
     * case checks the state, calls the player and keeps a distinct error code from 1001 to 1011
     * when the call throws. errorCode keeps msg.what for the state-error report.
     */
    @Override
    public void handleMsg(Message msg) {
        int errorCode = msg.what;
        String errorMsg = "";
        if (mMediaPlayer != null) {
            Integer opErrorCode = null;
            boolean isStateInvalid = false;
            switch (msg.what) {
                case OP_START:
                    // Valid start states; on success the state becomes STAT_STARTED before the
                    // one-time seek.
                    if (mCurrentState != STAT_PREPARED && mCurrentState != STAT_STARTED &&
                            mCurrentState != STAT_PAUSED && mCurrentState != STAT_PLAYBACK_COMPLETE) {
                        isStateInvalid = true;
                    } else {
                        try {
                            mMediaPlayer.start();
                            mCurrentState = STAT_STARTED;
                            //首次播放时跳转到指定位置
                            if (mFirstSeekToPosition > 0) {
                                mMediaPlayer.seekTo(mFirstSeekToPosition);
                                mFirstSeekToPosition = -1;
                            }
                        } catch (Exception e) {
                            opErrorCode = 1004;
                            errorMsg = e.getMessage();
                        }
                    }
                    break;
                case OP_PAUSE:
                    // Accepted from started, paused or completed.
                    if (mCurrentState != STAT_STARTED &&
                            mCurrentState != STAT_PAUSED && mCurrentState != STAT_PLAYBACK_COMPLETE) {
                        isStateInvalid = true;
                        break;
                    }
                    try {
                        mMediaPlayer.pause();

                        mCurrentState = STAT_PAUSED;
                        hasPendingPauseCommand = false;
                    } catch (Exception e) {
                        opErrorCode = 1005;
                        errorMsg = e.getMessage();
                    }
                    break;
                // No state check: a reset is attempted from any state and moves to STAT_IDLE only
                // if it does not throw.
                case OP_RESET:
                    try {
                        mMediaPlayer.reset();

                        mCurrentState = STAT_IDLE;
                    } catch (Exception e) {
                        opErrorCode = 1006;
                        errorMsg = e.getMessage();
                    }
                    break;
                // The flag is cleared, the release is reported, the state is set and the player is
                // nulled even when release() throws. Because mMediaPlayer is null, the queued
                // actions can build a fresh player.
                case OP_RELEASE:
                    try {
                        synchronized (abandonedSurfaceTextures) {
                        }
                        mMediaPlayer.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                        opErrorCode = 1009;
                        errorMsg = e.getMessage();

                    }
                    mIsReleasing = false;
                    callBackOp(CALLBACK_ON_RELEASED, null);

                    mCurrentState = STAT_END;
                    mMediaPlayer = null;
                    // Queued actions run here on the operation thread, not on the thread that
                    // first called them.
                    runPendingActions();
                    break;
                case OP_PREPARE_ASYNC:
                    // Accepted only from STAT_INITIALIZED or STAT_STOPPED. prepare() is called on
                    // the player from getInternalMediaPlayer, which needs mMediaPlayer to be the
                    // AndroidMediaPlayer that initMediaPlayer creates. The state becomes
                    // STAT_PREPARED as soon as prepare() returns.
                    if (mCurrentState != STAT_INITIALIZED && mCurrentState != STAT_STOPPED) {
                        isStateInvalid = true;
                    } else {
                        try {
                            ((AndroidMediaPlayer) mMediaPlayer).getInternalMediaPlayer().prepare();
                            mCurrentState = STAT_PREPARED;
                        } catch (Exception e) {
                            e.printStackTrace();
                            opErrorCode = 1003;
                            errorMsg = e.getMessage();
                        }
                    }
                    break;
                case OP_STOP:
                    if (mCurrentState != STAT_PREPARED && mCurrentState != STAT_STARTED &&
                            mCurrentState != STAT_STOPPED && mCurrentState != STAT_PAUSED &&
                            mCurrentState != STAT_PLAYBACK_COMPLETE) {
                        isStateInvalid = true;
                    } else {
                        try {
                            mMediaPlayer.stop();

                            mCurrentState = STAT_STOPPED;
                        } catch (Exception e) {
                            opErrorCode = 1008;
                            errorMsg = e.getMessage();
                        }
                    }
                    break;
                case OP_SEEKTO:
                    // msg.obj must be a Long; the seek is accepted from started, paused or
                    // completed.
                    if (mCurrentState != STAT_STARTED &&
                            mCurrentState != STAT_PAUSED && mCurrentState != STAT_PLAYBACK_COMPLETE) {
                        isStateInvalid = true;
                    } else {
                        try {
                            mMediaPlayer.seekTo((Long) msg.obj);
                        } catch (Exception e) {
                            opErrorCode = 1007;
                            errorMsg = e.getMessage();
                        }
                    }
                    break;
                case OP_SET_DATASOURCE:
                    // Accepted from STAT_IDLE or STAT_END. A path is passed on only when it starts
                    // with "/", but the state still becomes STAT_INITIALIZED when it is null or
                    // does not.
                    if (mCurrentState != STAT_IDLE && mCurrentState != STAT_END) {
                        isStateInvalid = true;
                    } else {
                        try {
                            final String path = (String) msg.obj;
                            if (path != null && path.startsWith("/")) {
                                mMediaPlayer.setDataSource(path);
                            }
                            mCurrentState = STAT_INITIALIZED;
                        } catch (Exception e) {
                            e.printStackTrace();
                            opErrorCode = 1001;
                            errorMsg = e.getMessage();
                        }
                    }
                    break;
                case OP_REQUEST_DURATION: {
                    long duration = 0;
                    // Duration and position are read only while started or paused; otherwise the
                    // reply is 0.
                    if (mCurrentState == STAT_STARTED || mCurrentState == STAT_PAUSED) {
                        try {
                            duration = mMediaPlayer.getDuration();
                        } catch (Exception e) {
                            opErrorCode = 1010;
                            errorMsg = e.getMessage();
                        }
                    }
                    callBackOp(OP_REQUEST_DURATION, duration);
                    break;
                }

                case OP_REQUEST_CUR_POSITION: {
                    long position = 0;
                    if (mCurrentState == STAT_STARTED || mCurrentState == STAT_PAUSED) {
                        try {
                            position = mMediaPlayer.getCurrentPosition();
                        } catch (Exception e) {
                            opErrorCode = 1011;
                            errorMsg = e.getMessage();
                        }
                    }
                    callBackOp(OP_REQUEST_CUR_POSITION, position);
                    break;
                }

                // Screen-on is requested for every display; wake mode is set only for the
                // TYPE_PLAYER_SS type.
                case OP_SET_DISPLAY:
                    try {
                        final SurfaceHolder holder = (SurfaceHolder) msg.obj;
                        mMediaPlayer.setDisplay(holder);
                        if (mediaPlayerType == TYPE_PLAYER_SS) {
                            mMediaPlayer.setWakeMode(GlobalInfo.getContext(), PowerManager.SCREEN_BRIGHT_WAKE_LOCK);
                        }
                        mMediaPlayer.setScreenOnWhilePlaying(true);
                    } catch (Exception e) {
                        opErrorCode = 1002;
                        errorMsg = e.getMessage();
                        Logger.e(TAG, e.getMessage());
                    }
                    break;

                // The lock is held across the abandoned check and setSurface so the set cannot
                // change in between. Screen-on and wake mode are applied even when the texture is
                // skipped.
                case OP_SET_SURFACE:
                    try {
                        final SurfaceTexture surfaceTexture = (SurfaceTexture) msg.obj;
                        synchronized (abandonedSurfaceTextures) {
                            if (!isSurfaceTextureAbandoned(surfaceTexture)) {
                                mMediaPlayer.setSurface(new Surface(surfaceTexture));
                            }
                        }
                        mMediaPlayer.setScreenOnWhilePlaying(true);
                        mMediaPlayer.setWakeMode(GlobalInfo.getContext(), PowerManager.SCREEN_BRIGHT_WAKE_LOCK);
                    } catch (Exception e) {
                        opErrorCode = 1002;
                        errorMsg = e.getMessage();
                        Logger.e(TAG, e.getMessage());
                    }
                    break;

                default:
                    break;
            }

            // A thrown player call is reported twice: to the callback handler and to the monitor
            // event manager.
            if (opErrorCode != null) {
                callBackOp(CALLBACK_ON_MP_EXCEPTION, opErrorCode);
                SplashAdMonitorEventManager.getInstance().monitorPlayException(opErrorCode, errorMsg);
            }
            // The state moves to STAT_ERROR on every invalid operation, but the callback fires
            // only once per player. Example: OP_START while STAT_IDLE sends
            // CALLBACK_ON_STATE_ERROR with 100. A later invalid OP_PAUSE sets STAT_ERROR again
            // without a second report.
            if (isStateInvalid) {
                mCurrentState = STAT_ERROR;
                if (!mLogStateError) {
                    callBackOp(CALLBACK_ON_STATE_ERROR, errorCode);
                    mLogStateError = true;
                }
            }
        }


    }

    /**
     * On CALLBACK_ON_RELEASED the recorded stream volume is restored before the message is posted.
     */
    private void callBackOp(int what, Object msg) {
        if (what == CALLBACK_ON_RELEASED) {
            resetVolume();
        }

        if (mCallbackHandler != null) {
            mCallbackHandler.obtainMessage(what, msg).sendToTarget();
        }
    }

    /**
     * Events from a player other than the current one are ignored.
     */
    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        if (mMediaPlayer != mp) {
            return;
        }
        if (mCallbackHandler != null) {
            mCallbackHandler.obtainMessage(CALLBACK_ON_BUFFERING_UPDATE, Integer.valueOf(percent)).sendToTarget();
        }

    }

    /**
     * Example: two onError calls for type 0 leave the entry at 2, until a completion or prepare
     * removes it.
     */
    private void increaseNewPlayerFailTime() {
        Integer time = errorTypeMap.get(mediaPlayerType);
        if (time == null) {
            time = 1;
            errorTypeMap.put(mediaPlayerType, time);
        } else {
            time++;
            errorTypeMap.put(mediaPlayerType, time);
        }
    }

    /**
     * With looping on, the state stays STAT_STARTED, so start, pause and seek stay valid after
     * each loop.
     */
    @Override
    public void onCompletion(IMediaPlayer mp) {
        mCurrentState = mLooping ? STAT_STARTED : STAT_PLAYBACK_COMPLETE;
        errorTypeMap.remove(mediaPlayerType);
        if (mCallbackHandler != null) {
            mCallbackHandler.obtainMessage(CALLBACK_ON_COMPLETE).sendToTarget();
        }
        removeTcpReadBytesMsg("completion");
    }

    /**
     * Unlike onBufferingUpdate and onInfo, the source player is not compared here. STAT_ERROR then
     * makes handleMsg reject the state-checked operations.
     */
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        mCurrentState = STAT_ERROR;
        increaseNewPlayerFailTime();
        if (mCallbackHandler != null) {
            mCallbackHandler.obtainMessage(CALLBACK_ON_ERROR, what, extra).sendToTarget();
        }
        // 返回true不会回调oncomplete
        return false;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        if (mMediaPlayer != mp) {
            return false;
        }
        if (mCallbackHandler != null) {
            mCallbackHandler.obtainMessage(CALLBACK_ON_INFO, what, extra).sendToTarget();
        }
        return false;
    }

    /**
     * A pending pause is posted to the operation thread so it runs after anything already queued
     * there. Otherwise OP_START is sent with no delay, unlike the 50 ms delay in start().
     */
    @Override
    public void onPrepared(IMediaPlayer mp) {
        mCurrentState = STAT_PREPARED;

        if (hasPendingPauseCommand) {
            mOpHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mMediaPlayer.pause();
                        mCurrentState = STAT_PAUSED;
                        hasPendingPauseCommand = false;
                    } catch (Exception e) {
                        // ignore
                    }
                }
            });
        } else {
            mOpHandler.sendMessage(mOpHandler.obtainMessage(OP_START, -1, -1));
        }


        errorTypeMap.remove(mediaPlayerType);
        if (mCallbackHandler != null) {
            mCallbackHandler.sendEmptyMessage(CALLBACK_ON_PREPARE);
        }
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        if (mCallbackHandler != null) {
            mCallbackHandler.sendEmptyMessage(CALLBACK_ON_SEEK_COMPLETE);
        }
    }

    /**
     * Creates the list lazily on first use.
     */
    private void enqueueAction(Runnable action) {
        if (mPendingActions == null) {
            mPendingActions = new ArrayList<>();
        }
        mPendingActions.add(action);
    }

    private void clearPendingActions() {
        if (mPendingActions == null || mPendingActions.isEmpty()) {
            return;
        }
        mPendingActions.clear();
    }

    /**
     * The list is copied and cleared before running, so an action that calls release() or enqueues
     * again does not change the list being iterated.
     */
    private void runPendingActions() {
        if (mPendingActions == null || mPendingActions.isEmpty()) {
            return;
        }
        ArrayList<Runnable> actions = new ArrayList<>(mPendingActions);
        mPendingActions.clear();
        for (Runnable action : actions) {
            action.run();
        }
    }


    /**
     * Runs the action on the calling thread unless a release is in flight; null actions are
     * ignored.
     */
    private void execAction(Runnable action) {
        if (action == null) {
            return;
        }
        if (!mIsReleasing) {
            action.run();
        } else {
            enqueueAction(action);
        }
    }

    /**
     * Sets the system music stream volume, not the player gain. With needRecord, the old value is
     * saved only when it differs. Example: current 7, set 0, so mLastVolume becomes 7 and
     * resetVolume later restores 7.
     */
    private void setVolume(int value, boolean needRecord) {
        if (needRecord) {
            int oldVolume = getCurrentVolume();
            if (oldVolume != value) {
                mIsVolumeChanged = true;
                mLastVolume = oldVolume;
            }
        }

        AudioManager audioManager = (AudioManager) GlobalInfo.getContext()
                .getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    value, 0);
        }
    }

    /**
     * Returns 0 when no AudioManager is available.
     */
    private int getCurrentVolume() {
        AudioManager audioManager =
                (AudioManager) GlobalInfo.getContext()
                        .getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = 0;
        if (audioManager != null) {
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        return currentVolume;
    }

    /**
     * Restores at most once; the flag is cleared after the restore.
     */
    private void resetVolume() {
        if (mIsVolumeChanged) {
            setVolume(mLastVolume, false);
            mIsVolumeChanged = false;
        }

    }

    /**
     * Sets the player's own left and right gain to 0 or 1; any failure is swallowed.
     */
    private void setQuietPlay(boolean value) {
        try {
            if (value) {
                mMediaPlayer.setVolume(0, 0);
            } else {
                mMediaPlayer.setVolume(1, 1);
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * Cancels queued OP_GET_READ_BYTES messages and drops the builder under readBytesLock.
     */
    private void removeTcpReadBytesMsg(String from) {
        if (mOpHandler != null) {
            mOpHandler.removeMessages(OP_GET_READ_BYTES);
        }
        synchronized (readBytesLock) {
            if (readBytesBuilder != null) {
                readBytesBuilder = null;
            }
        }
    }
}
