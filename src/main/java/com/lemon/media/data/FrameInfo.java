package com.lemon.media.data;

/**
 * One decoded frame: its bytes (valid for len), and its presentation time in microseconds.
 */
public class FrameInfo {
    public byte[] data;
    public long len;
    public long pts;
}
