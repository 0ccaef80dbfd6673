/*
 * Plays 16-bit mono or stereo PCM frames through an AudioTrack fed from its own handler thread.
 * configure tears down any earlier setup, starts the thread, builds and starts the track and
 * creates a buffer pool. renderFrame copies each frame into a pooled buffer and posts the write to
 * that thread, keeping AudioTrack.write off the caller's thread. stop quits and joins the thread,
 * stops and releases the track and drops the pool, so configure has to run again before frames are
 * rendered.
 */
package com.sollanor.fuport.decorate.mediaplayer;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;

import com.sollanor.fuport.common.utlis.BufferPool;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.media.data.FrameInfo;
import com.lemon.media.data.TrackInfo;

public final class FrameQueue implements TrackRenderer {
    AudioTrack audioTrack;
    BufferPool bufferPool;
    public boolean paused;
    private HandlerThread renderThread;
    private Handler renderHandler;
    private int sampleRate;
    private int channels;
    private long channelLayout;
    boolean audioDisabled;
    @Override
    public final void configure(TrackInfo track) {
        // Calling stop first lets configure be repeated for a new track without keeping the
        // previous thread or track.
        stop();
        int bufferSize;
        renderThread = new HandlerThread("audioRenderThread");
        renderThread.start();
        renderHandler = new Handler(renderThread.getLooper());
        this.bytesPerSecond = track.audioBytesPerS;
        this.bytesPerSample = track.audioBytesPerSample;
        this.channels = track.audioChannels;
        this.sampleRate = track.audioSamplesPerS;
        this.channelLayout = track.audioChannelLayout;
        int config = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        bufferSize = AudioTrack.getMinBufferSize(sampleRate, config, 2);
        this.audioTrack = new AudioTrack(3, sampleRate, config, AudioFormat.ENCODING_PCM_16BIT, bufferSize, 1);
        // If play() throws IllegalStateException, audioDisabled is true, so posted writes are
        // skipped and stop leaves the track alone.
        try {
            audioDisabled = false;
            audioTrack.play();
        } catch (IllegalStateException e) {
            audioDisabled = true;
            Logger.e("AudioRender", "AudioRender error : " + e.getMessage());
        }
        this.bufferPool = new BufferPool(10);
    }
    @Override
    public final void reset() {
        bufferPool.clear();
    }
    @Override
    public final void stop() {
        if (renderHandler != null) {
            renderHandler.getLooper().quit();
        }
        renderHandler = null;
        if (renderThread != null) {
            try {
                renderThread.join();
            } catch (InterruptedException e) {
            }
        }
        renderThread = null;
        // audioDisabled is set after release, so a second stop does not stop or release the track
        // again.
        if (this.audioTrack != null && !audioDisabled) {
            try {
                audioTrack.stop();
                audioTrack.release();
                this.audioDisabled = true;
            } catch (Exception ex1) {
                Logger.w("AudioRender", "exception occured when release!", ex1);
            }
        }
        if (bufferPool != null) {
            bufferPool.clear();
            bufferPool = null;
        }
    }
    private int bytesPerSecond;
    private int bytesPerSample;
    @Override
    public final boolean supports(TrackInfo track) {
        // Matches what configure builds: a non-video track with at most two channels and two bytes
        // per sample.
        return !track.isVideoType && track.audioChannels <= 2 && track.audioBytesPerSample == 2;
    }
    @Override
    public final void renderFrame(FrameInfo frame, long pts) {
        // While paused, frames are dropped, not queued for later.
        if (this.paused) {
            return;
        }
        final int len = (int) frame.len;
        final byte[] buf = bufferPool.get(len);
        // Copied because the write runs later on the render thread, after renderFrame has
        // returned.
        System.arraycopy(frame.data, 0, buf, 0, len);
        renderHandler.post(new Runnable() {@Override
        public final void run() {
            // The buffer goes back to the pool only after a write; once audio is disabled, pending
            // writes are skipped.
            if (!audioDisabled) {
                audioTrack.write(buf, 0, len);
                bufferPool.put(buf);
            }
        }});
    }
}
