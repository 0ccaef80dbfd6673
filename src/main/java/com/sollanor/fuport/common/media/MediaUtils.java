/*
 * Reads a video's metadata. Each method makes its own MediaMetadataRetriever, points it at the
 * path and reads from it. It always releases the retriever in finally, so no retriever outlives a
 * call. Any RuntimeException from setting the source or reading is logged with the path. The
 * method then returns 0 or null, or leaves the output array as it is. parse turns a missing or
 * non-numeric metadata string into 0, so a file that lacks a field reads as 0 rather than failing.
 */
package com.sollanor.fuport.common.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.lemon.faceu.sdk.utils.Logger;

/**
 * Reads a video file's size, rotation and first frame through the platform's metadata retriever.
 */
public final class MediaUtils {
    private static final String TAG = "MediaUtils";

    private MediaUtils() {
    }

    /**
     * Fills out with width, height and rotation degrees, in the stored orientation; a value the
     * file does not give, or a file that cannot be read, leaves 0.
     */
    public static void getVideoInfo(String path, int[] out) {
        // out needs room for three ints. A null or shorter array throws inside the try, so the
        // error is logged like a bad file. out is not cleared first: when reading fails, slots not
        // yet written keep the caller's values.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            out[0] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            out[1] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            out[2] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        } catch (RuntimeException e) {
            Logger.e(TAG, "read video info failed: " + path, e);
        } finally {
            release(retriever);
        }
    }

    /** The frame at the start of the video, or null when it cannot be decoded. */
    public static Bitmap getVideoFrame(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // The frame comes from the platform's default seek option for time 0; the retriever
            // may also return null without throwing.
            return retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            Logger.e(TAG, "read video frame failed: " + path, e);
            return null;
        } finally {
            release(retriever);
        }
    }

    /** Length of the video in milliseconds; 0 when the file cannot be read. */
    public static float getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // The millisecond string is parsed as an int and widened to float, so "12345" gives
            // 12345.0. A value past Integer.MAX_VALUE fails parseInt and reads as 0.
            return parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException e) {
            Logger.e(TAG, "read video duration failed: " + path, e);
            return 0;
        } finally {
            release(retriever);
        }
    }

    private static int parse(String value) {
        try {
            // Example: null, "", and "12.5" all give 0; "1920" gives 1920.
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            // Catching every exception here keeps a failed release in finally from replacing the
            // value returned, or the error logged, above.
            retriever.release();
        } catch (Exception ignored) {
            // nothing more to free
        }
    }
}
