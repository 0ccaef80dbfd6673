/*
 * Supplies frames of a media file's first video track and first audio track through the
 * FrameSource interface, using a MediaExtractor only to find and describe those tracks. init opens
 * the file and builds the frame lists and pools, copyFrames chooses the tracks to decode, and
 * prepare marks the loader started and launches one FrameDecoderThread per chosen track, each
 * starting from seekTimeUs. Queued frames live in videoFrames and audioFrames, and the queues,
 * eos, error, trackFilter and mStarted are read and written under lock. Consumers peek with
 * getFrameInfo and then call remove, which hands the buffer and FrameInfo back to their pools and
 * wakes waiters through lock.notifyAll. seek and release stop the decoders and empty the queues.
 */
package com.sollanor.fuport.common.media;

import android.annotation.TargetApi;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import com.sollanor.fuport.common.bitmap.ReactiveTask;
import com.sollanor.fuport.common.utlis.BufferPool;
import com.lemon.faceu.sdk.media.FrameLoadException;
import com.lemon.faceu.sdk.media.FrameSource;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.media.data.FrameInfo;
import com.lemon.media.data.TrackInfo;

import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class NativeFrameLoader implements FrameSource {
    /**
     * Handed to the decoder threads built in startDecoders, one callback per track type.
     */
    FrameCallback audioCallback;
    FrameCallback videoCallback;
    /**
     * Read under lock by observeFrames to end its wait; release sets eos to false and error to
     * null.
     */
    boolean eos;
    FrameLoadException error;
    Object lock;
    private boolean videoDone;
    private boolean audioDone;
    private MediaExtractor extractor;
    private String sourcePath;
    private BufferPool videoBufferPool;
    private BufferPool audioBufferPool;
    /**
     * Reduced by each removed frame's len and set to zero by release.
     */
    private int bufferedBytes;
    private List<FrameInfo> videoFrames;
    private List<FrameInfo> audioFrames;
    private FrameDecoderThread videoDecoder;
    private FrameDecoderThread audioDecoder;
    /**
     * Tracks chosen by copyFrames; startDecoders reads a snapshot of it under lock to decide which
     * decoders to build.
     */
    private int[] trackFilter;
    private long mDuration;
    // Where the decoder threads start: each opens the file anew, so the last seek is passed on.
    private long seekTimeUs;
    /**
     * -1 means no track of that type was found; parseTracks keeps the first match of each type.
     */
    private int videoTrackIndex = -1;
    private int audioTrackIndex = -1;
    private int videoWidth;
    private int videoHeight;
    private int videoRotation;
    private int videoFrameRate;
    private int audioSampleRate;
    private int audioChannels;
    private FrameInfoPool videoFramePool;
    private FrameInfoPool audioFramePool;
    /**
     * True from prepare until release; seek reads it to decide whether decoders must be restarted.
     */
    private boolean mStarted;

    @Override
    public final void init() throws FrameLoadException {
        // Releases any extractor left by an earlier init before opening a new one.
        this.uninit();

        // TargetApi only affects lint, so older systems are rejected here at runtime.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            throw new UnsupportedSystemSdk(sourcePath, Build.VERSION.SDK_INT);
        }

        extractor = new MediaExtractor();
        seekTimeUs = 0;
        try {
            extractor.setDataSource(sourcePath);
            parseTracks();

            videoFrames = new ArrayList<>();
            audioFrames = new ArrayList<>();
            // Audio gets 30 buffers and FrameInfos against 10 for video.
            audioBufferPool = new BufferPool(30);
            videoBufferPool = new BufferPool(10);
            videoFramePool = new FrameInfoPool(10);
            audioFramePool = new FrameInfoPool(30);
        } catch (IOException e) {
            Logger.e("NativeFrameLoader", "failed to init extractor!", e);
            // Only the IOException from setDataSource is wrapped here; the track exceptions thrown
            // by parseTracks pass through unchanged.
            throw new ExtractorInitException(e, sourcePath, "failed to init extactor:" + e.getMessage());
        }
    }

    private void parseTracks() throws NoMediaTrackException, NoVideoTrackException {
        int trackCount = extractor.getTrackCount();
        for (int i=0; i<trackCount; i++) {
            // Stops scanning as soon as both indices are set, so later tracks of either type are
            // ignored.
            if (videoTrackIndex != -1 && audioTrackIndex != -1) {
                break;
            }

            MediaFormat trackFormat = extractor.getTrackFormat(i);
            String mime = trackFormat.getString(MediaFormat.KEY_MIME);
            if (videoTrackIndex == -1 && mime.startsWith("video/")) {
                // video track
                videoTrackIndex = i;
                videoWidth = MediaFormatUtils.getIntOrDefault(trackFormat, MediaFormat.KEY_WIDTH, -1);
                videoHeight = MediaFormatUtils.getIntOrDefault(trackFormat, MediaFormat.KEY_HEIGHT, -1);
                // Crop bounds are inclusive, so crop-left 0 and crop-right 1919 give a width of
                // 1920, which replaces KEY_WIDTH.
                if (trackFormat.containsKey("crop-left") && trackFormat.containsKey("crop-right")) {
                    videoWidth = trackFormat.getInteger("crop-right") + 1 - trackFormat.getInteger("crop-left");
                }
                if (trackFormat.containsKey("crop-top") && trackFormat.containsKey("crop-bottom")) {
                    videoHeight = trackFormat.getInteger("crop-bottom") + 1 - trackFormat.getInteger("crop-top");
                }
                // Any failure, including missing rotation metadata (Integer.valueOf throws
                // NumberFormatException on null), leaves the rotation at 0.
                try {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(sourcePath);
                    videoRotation = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                    retriever.release();
                } catch (Exception e) {
                    videoRotation = 0;
                }
                // The duration comes from the video track only and is -1 when the key is missing.
                mDuration = MediaFormatUtils.getLongOrDefault(trackFormat, MediaFormat.KEY_DURATION);
                videoFrameRate = MediaFormatUtils.getIntOrDefault(trackFormat, MediaFormat.KEY_FRAME_RATE, 0);
            } else if (audioTrackIndex == -1 && mime.startsWith("audio/")) {
                // audio track
                audioTrackIndex = i;
                audioChannels = MediaFormatUtils.getIntOrDefault(trackFormat, MediaFormat.KEY_CHANNEL_COUNT, 0);
                audioSampleRate = MediaFormatUtils.getIntOrDefault(trackFormat, MediaFormat.KEY_SAMPLE_RATE, 0);
            }
        }
        // A file with no tracks gives NoMediaTrackException, and one with tracks but no video
        // gives NoVideoTrackException; an audio track is optional.
        if (trackCount == 0) {
            throw new NoMediaTrackException(sourcePath);
        } else if (videoTrackIndex == -1) {
            throw new NoVideoTrackException(sourcePath);
        }
    }

    @Override
    public final void uninit() {
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        audioFrames = null;
        videoFrames = null;
    }

    @Override
    public final int[] getPixels() {
        // Returns the found track indices, video first and then audio, so the array has zero, one
        // or two entries.
        List<Integer> allowedTracks = new ArrayList<>();
        if (videoTrackIndex != -1) {
            allowedTracks.add(videoTrackIndex);
        }
        if (audioTrackIndex != -1) {
            allowedTracks.add(audioTrackIndex);
        }

        int[] result = new int[allowedTracks.size()];
        for (int i=0; i<allowedTracks.size(); i++) {
            result[i] = allowedTracks.get(i);
        }
        return result;
    }

    @Override
    public final TrackInfo getTrackInfo(int track) {
        TrackInfo trackInfo = null;
        // A track that is neither the video nor the audio track still gets a TrackInfo, but with
        // only trackIndex set.
        if (extractor.getTrackFormat(track) != null) {
            trackInfo = new TrackInfo();
            trackInfo.trackIndex = track;
            if (track == videoTrackIndex) {
                trackInfo.isVideoType = true;
                trackInfo.videoWidth = videoWidth;
                trackInfo.videoHeight = videoHeight;
                trackInfo.videoRotaion = videoRotation;
                trackInfo.videoFrameRate = videoFrameRate;
            } else if (track == audioTrackIndex) {
                trackInfo.isVideoType = false;
                trackInfo.audioChannels = audioChannels;
                trackInfo.audioSamplesPerS = audioSampleRate;
                // Samples are taken as 2 bytes each, so 44100 Hz stereo gives 44100 * 2 * 2 =
                // 176400 bytes per second.
                trackInfo.audioBytesPerSample =  2;
                trackInfo.audioBytesPerS = audioSampleRate * 2 * audioChannels;
            }
        }
        return trackInfo;
    }

    @Override
    public final void copyFrames(int[] tracks, int size) {
        synchronized (lock) {
            // Copies the first size entries; if size exceeds tracks.length, copyOfRange pads the
            // rest with 0, and a negative size throws IllegalArgumentException.
            trackFilter = Arrays.copyOfRange(tracks, 0, 0 + size);
        }
    }

    @Override
    public final void seek(long timeUs) throws FrameLoadException {
        boolean started;
        // Only the started flag is sampled under lock; release runs outside it because release
        // takes lock itself and stops threads.
        synchronized (lock) {
            started = this.mStarted;
            videoFrames.clear();
            audioFrames.clear();
        }

        if (started) {
            release();
        }

        // Moves this extractor to a sync sample near timeUs, while new decoder threads are given
        // the unrounded timeUs.
        extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        seekTimeUs = timeUs;

        // Decoders are restarted only if they were running; otherwise the new position waits for
        // the next prepare.
        if (started) {
            prepare();
        }
    }

    @Override
    public final boolean isReady() {
        // True when either track has at least one queued frame.
        return hasFrames(videoTrackIndex) || hasFrames(audioTrackIndex);
    }

    private boolean hasFrames(int track) {
        synchronized (lock) {
            return
                (track == videoTrackIndex && videoFrames != null && videoFrames.size() > 0)
            ||
                (track == audioTrackIndex && audioFrames != null && audioFrames.size() > 0)
            ;
        }
    }

    final int frameCount() {
        synchronized (lock) {
            int frameCount = 0;
            if (videoFrames != null) {
                frameCount += videoFrames.size();
            }
            if (audioFrames != null) {
                frameCount += audioFrames.size();
            }
            return frameCount;
        }
    }

    @Override
    public final Observable<Integer> observeFrames(final int... tracks) {
        // Set by the dispose action so a load that is still waiting stops and emits nothing.
        final boolean[] complete = new boolean[]{false};
        return ReactiveTask.toObservable(new ReactiveTask<Integer>() {
            @Override
            public final void load() {
                boolean eos;
                FrameLoadException error;
                boolean ready;
                synchronized (lock) {
                    eos = NativeFrameLoader.this.eos;
                    error = NativeFrameLoader.this.error;
                    ready = isReadyFor(tracks);

                    // Waits until the requested tracks have frames, the stream ends, an error is
                    // set, or the observable is disposed, rereading all three states after every
                    // wake-up.
                    while (!complete[0] && !ready && !eos && error == null) {
                        try {
                            // Woken by notifyAll, for example in remove, release or the dispose
                            // action.
                            lock.wait();
                        } catch (InterruptedException ignored) {}

                        eos = NativeFrameLoader.this.eos;
                        error = NativeFrameLoader.this.error;
                        ready = isReadyFor(tracks);
                    }
                }

                // ready is checked before eos, so frames still queued at end of stream are
                // delivered first; each load emits one value, the total number of queued frames at
                // that moment.
                if (!complete[0]) {
                    if (ready) {
                        // has frame data.
                        onNext(frameCount());
                    } else if (eos) {
                        // reached end of stream.
                        subject.onComplete();
                    } else if (error != null) {
                        // encounter error.
                        onError(error);
                    }
                }
            }
        }).subscribeOn(Schedulers.computation()).doOnDispose(new Action() {
            @Override
            public final void run() {
                // Set before notifyAll so the woken loop exits and the emission block is skipped.
                complete[0] = true;
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        });
    }

    private boolean isReadyFor(int[] tracks) {
        boolean ready = false;
        // Null or empty tracks accept any queued frame; otherwise every listed track needs one, so
        // {video, audio} with only video queued gives false.
        if (tracks == null || tracks.length <= 0) {
            ready = frameCount() > 0;
        } else {
            for (int track : tracks) {
                ready = hasFrames(track);
                if (!ready) {
                    return false;
                }
            }
        }
        return ready;
    }

    @Override
    public final FrameInfo getFrameInfo(int track) {
        // Returns the head frame without removing it, or null for an empty queue or a track that
        // is neither video nor audio; the caller follows with remove.
        if (track == videoTrackIndex) {
            synchronized (lock) {
                if (videoFrames.size() > 0) {
                    return videoFrames.get(0);
                }
            }
        } else if (track == audioTrackIndex) {
            synchronized (lock) {
                if (audioFrames.size() > 0) {
                    return audioFrames.get(0);
                }
            }
        }
        return null;
    }

    @Override
    public final void remove(int track) {
        List<FrameInfo> frames = null;
        // The list is chosen outside lock; remove on an unknown track does nothing.
        if (track == videoTrackIndex) {
            frames = videoFrames;
        } else if (track == audioTrackIndex) {
            frames = audioFrames;
        }

        synchronized (lock) {
            if (frames != null && frames.size() > 0) {
                FrameInfo frameInfo = frames.remove(0);
                bufferedBytes -= frameInfo.len;
                // Wakes waiters now that a frame has been taken and bufferedBytes has dropped.
                lock.notifyAll();
                // The pools are picked from the frame's own trackIndex, so anything that is not
                // the video track goes to the audio pools.
                if (frameInfo.trackIndex == videoTrackIndex) {
                    videoBufferPool.put(frameInfo.data);
                    videoFramePool.recycle(frameInfo);
                } else {
                    audioBufferPool.put(frameInfo.data);
                    audioFramePool.recycle(frameInfo);
                }
            }
        }
    }

    @Override
    public final void prepare() throws FrameLoadException {
        // Stops any running decoders first, so repeated prepare calls do not leave old threads
        // running.
        release();

        synchronized (lock) {
            mStarted = true;
        }

        startDecoders();
    }

    @Override
    public final void release() {
        synchronized (lock) {
            // Clearing the flag and notifying before the decoders stop wakes any waiters right
            // away.
            mStarted = false;
            lock.notifyAll();
        }

        // stopDecoders runs under this object's monitor rather than lock, so concurrent release
        // calls stop the decoders one at a time.
        synchronized (this) {
            stopDecoders();
        }

        synchronized (lock) {
            // reset
            bufferedBytes = 0;
            eos = false;
            error = null;
            audioFrames.clear();
            videoFrames.clear();
            audioDone = false;
            videoDone = false;
        }

        // The pools are emptied only after the queues that referenced their objects were cleared.
        audioBufferPool.clear();
        videoBufferPool.clear();
        videoFramePool.clear();
        audioFramePool.clear();
    }

    private void startDecoders() throws FrameLoadException {
        try {
            int[] trackFilter;
            synchronized (lock) {
                trackFilter = this.trackFilter;
            }
            boolean video = false, audio = false;
            // Entries of -1 and indices other than the video and audio tracks are ignored.
            if (trackFilter != null && trackFilter.length > 0) {
                for (int track : trackFilter) {
                    if (track != -1 && track == videoTrackIndex) {
                        video = true;
                    } else if (track != -1 && track == audioTrackIndex) {
                        audio = true;
                    }
                }
            }
            // Reached when copyFrames was never called or named no usable track.
            if (!audio && !video) {
                // no concerned track.
                throw new NoConcernedTrackException(sourcePath);
            }
            // Both are reset so a track left out this time keeps no stale decoder.
            audioDecoder = videoDecoder = null;
            if (video) {
                videoDecoder = new FrameDecoderThread(sourcePath, videoTrackIndex, seekTimeUs, videoFramePool, videoBufferPool, videoCallback);
            }
            if (audio) {
                audioDecoder = new FrameDecoderThread(sourcePath, audioTrackIndex, seekTimeUs, audioFramePool, audioBufferPool, audioCallback);
            }

            // Both threads are constructed before either starts, so a constructor failure starts
            // none.
            if (videoDecoder != null) {
                videoDecoder.start();
            }
            if (audioDecoder != null) {
                audioDecoder.start();
            }
        } catch (FrameLoadException e) {
            throw e;
        } catch (Exception e) {
            throw new FrameLoadException(sourcePath, e);
        }
    }

    private void stopDecoders() {

        // Cancels audio then video, and nulls each field so a second call does nothing.
        if (audioDecoder != null) {
            audioDecoder.cancel();
            audioDecoder = null;
        }
        if (videoDecoder != null) {
            videoDecoder.cancel();
            videoDecoder = null;
        }
    }
}
