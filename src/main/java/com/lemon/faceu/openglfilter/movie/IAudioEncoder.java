package com.lemon.faceu.openglfilter.movie;

import android.media.MediaFormat;
import android.media.MediaMuxer;

/**
 * audio format setting and data sent to muxer:
 *
 * query encoder media format
 * drain data
 * release
 */
public interface IAudioEncoder {
    /**
     * May return null until the encoder reports its output format.
     */
    MediaFormat getMediaFormat();
    /**
     * audioTrackIndex must be a started muxer track, not -1, once there is data to write.
     */
    void drainData(MediaMuxer muxer, int audioTrackIndex, boolean endOfStream);
    void release();
}
