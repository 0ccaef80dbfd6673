/*
 * Mutable record with public fields. Only the first len bytes of data belong to the frame, so
 * readers go by len and not by data.length.
 */
package com.lemon.media.data;

/**
 * One decoded frame: its bytes (valid for len), and its presentation time in microseconds; a video
 * frame also has its size, whether it is full-range (JPEG) YUV, and the track it came from.
 */
public class FrameInfo {
    public byte[] data;
    public long len;
    public long pts;
    public int width;
    public int height;
    public boolean jpeg;
    public int trackIndex;
}
