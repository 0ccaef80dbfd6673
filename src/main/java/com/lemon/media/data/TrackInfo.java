package com.lemon.media.data;

/**
 * One track of a media source.
 */
public class TrackInfo {
}
