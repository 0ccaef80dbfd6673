/*
 * Runs a MediaPlayer on its own HandlerThread, driven by numbered messages to PlayerHandler, so
 * those player calls happen on that thread in the order they are sent. The constructor starts the
 * thread and queues message 1 to create the player. Callers then send the data source (2), looping
 * (3) and prepare (4), and later start (5), pause (6), volume (8), surface (9) and release (7).
 * The dataSourceSet and prepared flags gate the later steps, so prepare is skipped without a
 * source, and start, pause and volume do nothing until prepare succeeds. Failures go to the
 * PlayerErrorListener, and release quits the thread and clears the handler.
 */
package com.sollanor.fuport.business.advertisement.recommend;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.lemon.faceu.sdk.utils.Logger;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class RecommendPlayer {
    static final String TAG = "a";
    /**
     * Told of a missing file or a failed data-source or prepare call, from the player thread; when
     * null, those errors are only logged.
     */
    PlayerErrorListener errorListener;
    /**
     * Null once release has run; senders check it before queuing a message.
     */
    Handler handler = null;
    /**
     * Set after a data source is accepted; prepare runs only while this is true.
     */
    boolean dataSourceSet = false;
    MediaPlayer mediaPlayer = null;
    HandlerThread playerThread = null;
    /**
     * Set after prepare succeeds; start, pause and volume messages do nothing until then.
     */
    boolean prepared = false;
    /**
     * Set once message 9 has given a surface to the MediaPlayer.
     */
    volatile boolean surfaceSet = false;

    /**
     * Alternative payload for message 2: play a section of an open file, given by its descriptor,
     * start offset and length.
     */
    final class FileDescriptorRange {
        long length;
        FileDescriptor fd;
        long offset;
    }

    /**
     * Holds the player weakly, so messages handled after it has been collected are dropped.
     */
    static final class PlayerHandler extends Handler {
        private WeakReference<RecommendPlayer> playerRef = null;

        @Override
        public final void handleMessage(Message message) {
            final RecommendPlayer recommendPlayer = this.playerRef.get();
            if (recommendPlayer != null) {
                switch (message.what) {
                    case 1:
                        /* Handler SESSION STARTs */
                        recommendPlayer.mediaPlayer = new MediaPlayer();
                        recommendPlayer.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public final void onCompletion(MediaPlayer mediaPlayer) {
                            }
                        });
                        break;
                    case 2:
                        /* Handler SetDataSource STARTs */
                        if (message.obj instanceof String) {
                            String str = (String) message.obj;
                            if (recommendPlayer.mediaPlayer != null) {
                                try {
                                    File file = new File(str);
                                    if (file.exists()) {
                                        FileInputStream fileInputStream = new FileInputStream(file);
                                        recommendPlayer.mediaPlayer.setDataSource(fileInputStream.getFD());
                                        recommendPlayer.dataSourceSet = true;
                                        return;
                                    }
                                    // A missing file is reported through the listener and leaves
                                    // dataSourceSet unchanged.
                                    Logger.w(RecommendPlayer.TAG, "handlerSetDataSource: file does not exit!");
                                    if (recommendPlayer.errorListener != null) {
                                        recommendPlayer.errorListener.onMediaError();
                                        return;
                                    }
                                } catch (IOException e) {
                                    // Clearing the flag makes the following prepare message do
                                    // nothing.
                                    recommendPlayer.dataSourceSet = false;
                                    Logger.e(RecommendPlayer.TAG, "error:" + e);
                                    if (recommendPlayer.errorListener != null) {
                                        recommendPlayer.errorListener.onMediaError();
                                        return;
                                    }
                                    return;
                                }
                            }
                            return;
                        }
                        FileDescriptorRange fileDescriptorRange = (FileDescriptorRange) message.obj;
                        if (recommendPlayer.mediaPlayer != null) {
                            try {
                                recommendPlayer.mediaPlayer.setDataSource(fileDescriptorRange.fd, fileDescriptorRange.offset, fileDescriptorRange.length);
                                recommendPlayer.dataSourceSet = true;
                                break;
                            } catch (IOException e) {
                                recommendPlayer.dataSourceSet = false;
                                Logger.e(RecommendPlayer.TAG, "error:" + e);
                                if (recommendPlayer.errorListener != null) {
                                    recommendPlayer.errorListener.onMediaError();
                                    return;
                                }
                                return;
                            }
                        }
                        break;
                    case 3:
                        /* Handler SetLooping STARTS */
                        boolean booleanValue = ((Boolean) message.obj).booleanValue();
                        if (recommendPlayer.mediaPlayer != null) {
                            recommendPlayer.mediaPlayer.setLooping(booleanValue);
                            break;
                        }
                        break;
                    case 4:
                        /* Handler Prepare STARTS */
                        MediaPlayer.OnPreparedListener onPreparedListener = (MediaPlayer.OnPreparedListener) message.obj;
                        // Without a player or a data source, the prepare request and its listener
                        // are ignored, so playback never starts.
                        if (recommendPlayer.mediaPlayer != null && recommendPlayer.dataSourceSet) {
                            try {
                                // prepare() is synchronous and blocks the player thread until it
                                // finishes; the listener is installed only after it succeeds.
                                recommendPlayer.mediaPlayer.prepare();
                                recommendPlayer.prepared = true;
                                recommendPlayer.mediaPlayer.setOnPreparedListener(onPreparedListener);
                                return;
                            } catch (IOException e) {
                                Logger.e(RecommendPlayer.TAG, "error:" + e);
                                if (recommendPlayer.errorListener != null) {
                                    recommendPlayer.errorListener.onMediaError();
                                    return;
                                }
                                return;
                            }
                        }
                        return;
                    case 5:
                        /* Handler RESUME STARTS */
                        if (recommendPlayer.mediaPlayer != null && recommendPlayer.prepared) {
                            recommendPlayer.mediaPlayer.start();
                        }
                        break;
                    case 6:
                        /* Handler PAUSE STARTS */
                        if (recommendPlayer.mediaPlayer != null && recommendPlayer.prepared) {
                            recommendPlayer.mediaPlayer.pause();
                        }
                        break;
                    case 7:
                        /* Handler RELEASE STARTS */
                        if (recommendPlayer.mediaPlayer != null) {
                            recommendPlayer.prepared = false;
                            recommendPlayer.dataSourceSet = false;
                            recommendPlayer.mediaPlayer.stop();
                            recommendPlayer.mediaPlayer.release();
                            recommendPlayer.mediaPlayer = null;
                        }
                        // quit ends the looper, so messages still queued are not handled. Clearing
                        // handler makes senders skip any further requests.
                        if (recommendPlayer.playerThread != null) {
                            recommendPlayer.playerThread.quit();
                            recommendPlayer.playerThread = null;
                            recommendPlayer.handler = null;
                            return;
                        }
                        return;
                    case 8:
                        /* Handler SetVolume STARTS */
                        float floatValue = ((Float) message.obj).floatValue();
                        if (recommendPlayer.mediaPlayer != null && recommendPlayer.prepared) {
                            recommendPlayer.mediaPlayer.setVolume(floatValue, floatValue);
                            break;
                        }
                        break;
                    case 9:
                        /* Handler SetSurface STARTS */
                        Surface surface = (Surface) message.obj;
                        if (recommendPlayer.mediaPlayer != null) {
                            recommendPlayer.mediaPlayer.setSurface(surface);
                            recommendPlayer.surfaceSet = true;
                            return;
                        }
                        return;
                    default:
                        break;
                }
            }
        }

        public PlayerHandler(Looper looper, RecommendPlayer recommendPlayer) {
            super(looper);
            this.playerRef = new WeakReference(recommendPlayer);
        }
    }

    /**
     * Implemented by RecommendActivity, which finishes on any error.
     */
    public interface PlayerErrorListener {
        void onMediaError();
    }

    /* Handler STARTS */
    public RecommendPlayer() {
        // getLooper waits until the new thread has its looper ready, so the handler can be built
        // right after start.
        this.playerThread = new HandlerThread("player thread");
        this.playerThread.start();
        Thread.yield();
        this.handler = new PlayerHandler(this.playerThread.getLooper(), this);
        // Message 1 creates the MediaPlayer on the player thread, ahead of anything a caller
        // sends.
        this.handler.sendEmptyMessage(1);
    }

    /**
     * Replaces any volume still waiting in the queue, so quick toggles leave only the last value;
     * the player thread applies it only once prepared.
     */
    public final void setVolume(float f) {
        if (this.handler != null) {
            Message obtainMessage = this.handler.obtainMessage(8);
            obtainMessage.what = 8;
            obtainMessage.obj = Float.valueOf(f);
            this.handler.removeMessages(8);
            this.handler.sendMessage(obtainMessage);
        }
    }

}
