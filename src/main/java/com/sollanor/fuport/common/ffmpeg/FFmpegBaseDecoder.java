/*
 * Decodes a media file through a native decoder handle and queues decoded frames per selected
 * track until consumers take them. init opens the handle, copyFrames chooses the tracks, and
 * prepare starts a FrameLoader thread that reads frames, keeps those of chosen tracks and blocks
 * while the cache is full. Consumers wait in observeFrames, read the head frame with getFrameInfo
 * and drop it with remove, which recycles its buffer and wakes the loader. The frame cache and the
 * wait/notify handshake are guarded by `lock`, while handle lifecycle methods synchronize on the
 * instance. seek, prepare and uninit call release first, which cancels and joins any running
 * loader.
 */
package com.sollanor.fuport.common.ffmpeg;

import android.util.SparseArray;

import com.sollanor.fuport.common.bitmap.ReactiveTask;
import com.sollanor.fuport.common.media.NoConcernedTrackException;
import com.sollanor.fuport.common.utlis.BufferPool;
import com.lemon.faceu.sdk.media.FrameLoadException;
import com.lemon.faceu.sdk.media.FrameSource;
import com.lemon.media.data.FrameInfo;
import com.lemon.media.data.TrackInfo;
import com.lemon.media.decoder.MediaNativeDecoder;

import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class FFmpegBaseDecoder implements FrameSource {

    /**
     * Requested output size; it reaches the native decoder only when both sides are smaller than
     * the source.
     */
    protected int outputWidth;
    protected int outputHeight;
    protected BufferPool bufferPool;

    protected String path;
    /**
     * -1 marks "no native handle"; setOutputSize and uninit test for it.
     */
    protected long nativeHandle = -1;
    /**
     * Loader thread currently running, or null; swapped only under the instance monitor in release
     * and prepare.
     */
    protected FrameLoader loader = null;

    /**
     * Cached source properties with -1 meaning "not yet queried"; volatile so the double-checked
     * getters below publish them across threads.
     */
    protected volatile int originalWidth = -1;
    protected volatile int originalHeight = -1;
    protected volatile long duration = -1;
    protected volatile int rotation = -1;

    /**
     * Track ids chosen by copyFrames; the loader, isReady and isCacheFull read them under `lock`.
     */
    protected int trackIndexes[];
    /**
     * FIFO of decoded frames per track index; the loader appends at the tail and remove takes from
     * the head.
     */
    protected SparseArray<List<FrameInfo>> trackFrames = new SparseArray<>();
    /**
     * Sum of `len` over all queued frames: raised by the loader, lowered by remove, reset to 0 by
     * seek.
     */
    protected int cachedBytes = 0;
    /**
     * Span of pts between a track's first and last queued frame, in microseconds: 500000 us is
     * half a second.
     */
    protected int ptsCacheUs = 500 * 1000;
    protected int maxCacheBytes;
    /**
     * Terminal states read by observeFrames and cleared by prepare before a new loader starts.
     */
    protected boolean endOfStream;

    protected FrameLoadException loadError;
    /**
     * Array handed to the native decoder for the next frame; readNextFrame keeps the array the
     * decoder filled so it can be reused on the next call.
     */
    protected byte frameBuffer[];
    /**
     * Separate monitor for the frame cache, so consumers and the loader do not contend with the
     * handle-level synchronized methods.
     */
    protected Object lock = new Object();

    /**
     * Stores the source path and the byte limit for the frame cache; no native work happens until
     * init.
     */
    public FFmpegBaseDecoder(String path, int outWidth, int maxMemory) {
        maxCacheBytes = maxMemory;
        if (ptsCacheUs < 500000) {
            throw new IllegalArgumentException("pts cache must equal or larger than 1s!");
        }
        this.path = path;
    }

    @Override
    public synchronized void init() {
        int ffmLogLevel = com.lm.components.utils.LogUtils.getLogLevel();
        // The log level is halved and offset before being passed on, e.g. level 4 becomes 3.
        nativeHandle = MediaNativeDecoder.createHandle(path, ffmLogLevel / 2 + 1);
        trackFrames.clear();
        loader = null;
        frameBuffer = null;
        // getOriginalWidth/Height query the fresh handle here, so a size set before init is
        // applied now. At least one side must be positive and both must be strictly smaller:
        // 640x360 on a 1920x1080 source is applied, while 0x0 or 1920x1080 is skipped.
        if ((outputWidth > 0 || outputHeight > 0)
                && (outputWidth < getOriginalWidth() && outputHeight < getOriginalHeight())) {
            MediaNativeDecoder.setOutputSize(nativeHandle, outputWidth, outputHeight);
        }
        // The pool supplies the arrays that queued frames own and takes them back in remove.
        bufferPool = new BufferPool(8);
    }

    /**
     * 设置Frames输出Size
     */
    public synchronized final void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
        // Without a handle the size is only stored; init applies it later.
        if (-1 == nativeHandle) {
            return;
        }
        if ((outputWidth > 0 || outputHeight > 0)
                && (outputWidth < getOriginalWidth() && outputHeight < getOriginalHeight())) {
            MediaNativeDecoder.setOutputSize(nativeHandle, outputWidth, outputHeight);
        }
    }

    @Override
    public synchronized final void uninit() {
        // The loader is stopped before the handle is released so it is no longer reading from it.
        release();
        if (nativeHandle != -1) {
            MediaNativeDecoder.releaseHandle(nativeHandle);
            nativeHandle = -1;
        }
        if (trackFrames != null) {
            trackFrames.clear();
        }
        if (bufferPool != null) {
            bufferPool.clear();
            bufferPool = null;
            System.gc();
        }
        frameBuffer = null;
    }

    @Override
    public final void copyFrames(int[] indexes, int length) {
        synchronized (lock) {
            // Keeps the first `length` ids, e.g. {0,1,2} with length 2 gives {0,1}; the loader
            // rereads this field for every frame.
            trackIndexes = Arrays.copyOfRange(indexes, 0, 0 + length);
        }
    }

    /**
     * 读取下一帧数据
     */
    protected final FrameInfo readNextFrame() throws FFmpegFrameLoadException {
        FrameInfo info = new FrameInfo();
        info.data = frameBuffer;
        // parse and decode next frame
        long nextFrame = MediaNativeDecoder.getNextFrame(nativeHandle, info);
        int logicError = MediaNativeDecoder.getLogicError(nextFrame);
        int ffmpegError = MediaNativeDecoder.getFFmpegError(nextFrame);

        // Logic code 1 yields null, which FrameLoader treats as end of stream; any other nonzero
        // code is thrown.
        if (logicError == 1) {
            info = null;
        } else if (logicError != 0) {
            throw new FFmpegFrameLoadException(logicError, ffmpegError, "failed to get next frame!");
        } else {
            byte[] hitBuff = bufferPool.get((int) info.len);
            if (hitBuff == null) {
                info.data = new byte[(int) info.len];
            } else {
                // Decoded bytes are copied into a pooled array so the queued frame owns that
                // array, and the decoder's array becomes frameBuffer for the next read.
                System.arraycopy(info.data, 0, hitBuff, 0, (int) info.len);
            }
            frameBuffer = info.data;
            info.data = hitBuff;
        }
        return info;
    }

    @Override
    public final synchronized int[] getPixels() {
        // Slot 0 receives the track count and the remaining 10 slots receive ids. If more than 10
        // tracks exist, the query is repeated with an array sized to the count, and slots 1..count
        // are returned, e.g. count 3 gives indexes[1..3].
        int indexes[] = new int[1 + 10];
        long error = MediaNativeDecoder.getTracks(nativeHandle, indexes, indexes.length);
        if (error != 0) {
            throw new FFmpegFrameLoadException(error, "failed to get track indexs");
        }
        int streamCount = indexes[0];
        if (streamCount == 0) {
            throw new FFmpegFrameLoadException(3, "no tracks!!");
        }
        if (streamCount > 10) {
            indexes = new int[1 + streamCount];
            error = MediaNativeDecoder.getTracks(nativeHandle, indexes, indexes.length);
            if (error != 0) {
                throw new FFmpegFrameLoadException(error, "failed to get track indexs");
            }
            streamCount = indexes[0];
            if (streamCount == 0) {
                throw new FFmpegFrameLoadException(3, "no tracks!!");
            }
        }
        return Arrays.copyOfRange(indexes, 1, 1 + streamCount);
    }

    @Override
    public final synchronized TrackInfo getTrackInfo(int index) {
        TrackInfo info = new TrackInfo();
        long error = MediaNativeDecoder.getTrackInfo(nativeHandle, index, info);
        if (error != 0) {
            throw new FFmpegFrameLoadException(error, "failed to get track indexs");
        }
        return info;
    }

    @Override
    public synchronized void seek(long pts) throws FFmpegFrameLoadException {
        // Whether a loader was running is recorded before release clears `loader`.
        boolean needReLoad = loader != null && !loader.isCanceled();
        release();
        synchronized (lock) {
            // Queued frames from before the seek point are discarded together with their byte
            // count.
            trackFrames.clear();
            cachedBytes = 0;
        }
        long error = MediaNativeDecoder.seek(nativeHandle, pts);
        // If the native seek fails, the method returns without restarting the loader.
        if (error != 0) {
            return;
        }
        if (needReLoad) {
            prepare();
        }
    }


    public final long getDuration() throws FFmpegFrameLoadException {
        // Double-checked lazy load under `lock`; a native result of -1 is indistinguishable from
        // "not loaded" and is queried again on each call.
        if (duration == -1) {
            synchronized (lock) {
                if (duration == -1) {
                    duration = MediaNativeDecoder.getDuration(nativeHandle);
                }
            }
        }
        return duration;
    }

    public final int getRotation() throws FFmpegFrameLoadException {
        if (rotation == -1) {
            synchronized (lock) {
                if (rotation == -1) {
                    rotation = MediaNativeDecoder.getRotation(nativeHandle);
                }
            }
        }
        return rotation;
    }

    public final int getOriginalWidth() throws FFmpegFrameLoadException {
        if (originalWidth == -1) {
            synchronized (lock) {
                if (originalWidth == -1) {
                    originalWidth = MediaNativeDecoder.getOriginalWidth(nativeHandle);
                }
            }
        }
        return originalWidth;
    }

    public final int getOriginalHeight() throws FFmpegFrameLoadException {
        if (originalHeight == -1) {
            synchronized (lock) {
                if (originalHeight == -1) {
                    originalHeight = MediaNativeDecoder.getOriginalHeight(nativeHandle);
                }
            }
        }
        return originalHeight;
    }

    @Override
    public synchronized void prepare() {
        // Stops any earlier loader so that only one thread reads from the handle.
        release();

        boolean hasTracks = false;
        synchronized (lock) {
            hasTracks = trackIndexes != null && trackIndexes.length > 0;
            // End and error flags are cleared so waiting observers do not see the previous run's
            // outcome.
            endOfStream = false;
            loadError = null;
        }

        if (!hasTracks) {
            // Thrown when copyFrames was never called or selected no tracks.
            throw new NoConcernedTrackException(path);
        }
        loader = new FrameLoader();
        loader.start();
    }

    @Override
    public void release() {
        FrameLoader loadToCancel = null;
        synchronized (this) {
            loadToCancel = loader;
            loader = null;
            if (loadToCancel != null) {
                loadToCancel.cancelLoad();
            }
        }
        if (loadToCancel != null) {
            try {
                loadToCancel.join();
            } catch (InterruptedException e) {
            }
        }
    }

    @Override
    public final boolean isReady() {
        boolean result = false;
        synchronized (lock) {
            for (int idx : trackIndexes) {
                List<FrameInfo> trackFrame = trackFrames.get(idx);
                if (trackFrame != null && !trackFrame.isEmpty()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    private boolean hasTrackFrames(int track) {
        synchronized (lock) {
            List<FrameInfo> trackFrame = trackFrames.get(track);
            return trackFrame != null && !trackFrame.isEmpty();
        }
    }

    protected final int getFrameCount() {
        synchronized (lock) {
            int frameCount = 0;
            for (int i = 0; i < trackFrames.size(); ++i) {
                List<FrameInfo> frames = trackFrames.valueAt(i);
                frameCount += frames != null ? frames.size() : 0;
            }
            return frameCount;
        }
    }

    /**
     * With no tracks given, any queued frame counts. Otherwise every listed track needs a frame:
     * {0,1} with frames only in track 0 gives false.
     */
    protected final boolean hasFramesForTracks(int... track) {
        if (track == null || track.length <= 0) {
            return getFrameCount() > 0;
        }
        for (int tk : track) {
            if (!hasTrackFrames(tk)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final Observable<Integer> observeFrames(int... track) {
        boolean[] done = {false};
        return ReactiveTask.toObservable(new ReactiveTask<Integer>() {
            @Override
            public final void load() {
                boolean endOfStream;
                FrameLoadException loadError;
                boolean hasFrames;
                synchronized (lock) {
                    endOfStream = FFmpegBaseDecoder.this.endOfStream;
                    loadError = FFmpegBaseDecoder.this.loadError;
                    hasFrames = hasFramesForTracks(track);
                    while (!done[0] && !hasFrames && !endOfStream && loadError == null) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                        }
                        endOfStream = FFmpegBaseDecoder.this.endOfStream;
                        loadError = FFmpegBaseDecoder.this.loadError;
                        hasFrames = hasFramesForTracks(track);
                    }
                }
                if (done[0]) {
                    return;
                }
                if (hasFrames) {
                    onNext(FFmpegBaseDecoder.this.getFrameCount());
                } else if (endOfStream) {
                    subject.onComplete();
                } else if (loadError != null) {
                    onError(loadError);
                }
            }
        }).subscribeOn(Schedulers.computation()).doOnDispose(new Action() {
            @Override
            public final void run() {
                // Setting the flag alone would leave load blocked, so the waiter is also woken.
                done[0] = true;
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        });
    }

    @Override
    public final FrameInfo getFrameInfo(int trackIndex) {
        synchronized (lock) {
            List<FrameInfo> frames = trackFrames.get(trackIndex);
            return frames != null && frames.size() > 0 ? frames.get(0) : null;
        }
    }

    @Override
    public final void remove(int trackIndex) {
        synchronized (lock) {
            List<FrameInfo> frames = trackFrames.get(trackIndex);
            if (frames == null || frames.size() <= 0) {
                return;
            }
            // The head frame's bytes leave the count and its array goes back to the pool.
            FrameInfo info = frames.remove(0);
            cachedBytes -= info.len;
            bufferPool.put(info.data);
            // The loader is woken only once the cache has dropped below full, since it would
            // otherwise wait again at once.
            if (isCacheFull()) {
                return;
            }
            lock.notifyAll();
        }
    }

    // full only when both the byte limit and the pts span limit are reached
    protected final boolean isCacheFull() {
        boolean full1 = cachedBytes >= maxCacheBytes;
        boolean full2 = false;
        for (int index : trackIndexes) {
            List<FrameInfo> trackFrame = trackFrames.get(index);
            if (trackFrame != null && trackFrame.size() > 1
                    && ((trackFrame.get(trackFrame.size() - 1).pts - trackFrame.get(0).pts) >= ptsCacheUs)) {
                full2 = true;
                break;
            }
        }
        return full1 && full2;
    }

    /**
     * Wakes observers so they can report the error.
     */
    protected final void setLoadError(FFmpegFrameLoadException error) {
        synchronized (lock) {
            loadError = error;
            lock.notifyAll();
        }
    }

    protected final void markEndOfStream() {
        synchronized (lock) {
            endOfStream = true;
            lock.notifyAll();
        }
    }

    protected final class FrameLoader extends Thread {
        /**
         * Read and written only under `lock`, so cancelLoad and the loader's wait loop see the
         * same value.
         */
        protected boolean mCanceled = false;

        public FrameLoader() {
            super("ffmpeg_frame_load");
        }

        @Override
        public final void run() {
            boolean end = false;
            FFmpegFrameLoadException error = null;
            while (!isCanceled()) {
                FrameInfo info;
                try {
                    info = readNextFrame();
                    if (info == null) {
                        end = true;
                        break;
                    }
                } catch (FFmpegFrameLoadException e) {
                    error = e;
                    break;
                }
                boolean find = false;
                synchronized (lock) {
                    for (int id : FFmpegBaseDecoder.this.trackIndexes) {
                        if (id == info.trackIndex) {
                            find = true;
                            break;
                        }
                    }
                    if (!find) {
                        continue;
                    }
                    List<FrameInfo> frames = FFmpegBaseDecoder.this.trackFrames.get(info.trackIndex);
                    if (frames == null) {
                        frames = new LinkedList<>();
                        FFmpegBaseDecoder.this.trackFrames.append(info.trackIndex, frames);
                    }
                    cachedBytes += info.len;
                    frames.add(info);
                    lock.notifyAll();
                    while (FFmpegBaseDecoder.this.isCacheFull() && !isCanceled()) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
            // Only one outcome is recorded; a cancelled run records neither.
            if (end) {
                FFmpegBaseDecoder.this.markEndOfStream();
            } else if (error != null) {
                FFmpegBaseDecoder.this.setLoadError(error);
            }
            // A final wake-up so waiters recheck their state even after cancellation.
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        /**
         * The notify pulls the loader out of its full-cache wait so it sees the flag and exits,
         * which lets the join in release return.
         */
        public final void cancelLoad() {
            synchronized (lock) {
                mCanceled = true;
                lock.notifyAll();
            }
        }

        public final boolean isCanceled() {
            synchronized (lock) {
                return mCanceled;
            }
        }
    }
}
