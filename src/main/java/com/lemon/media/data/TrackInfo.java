/*
 * Mutable record with public fields, one per track. isVideoType tells which group holds the
 * values: the video fields or the audio ones.
 */
package com.lemon.media.data;

/**
 * One track of a media source (its index in the source): a video track's size, rotation and frame rate, or an audio track's
 * PCM format.
 */
public class TrackInfo {
    public int trackIndex;
    public boolean isVideoType;
    public int videoWidth;
    public int videoHeight;
    public int videoRotaion;
    public float videoFrameRate;
    public int audioChannels;
    public long audioChannelLayout;
    public int audioSamplesPerS;
    public int audioBytesPerSample;
    public int audioBytesPerS;
}
