/*
 * Contract for a frame provider: prepare and init, release and uninit around pixel access, frame
 * copying, per-index track and frame info, seeking, removal and an Observable of Integer values
 * for given indices. Several of these methods declare the unchecked FrameLoadException.
 */
package com.lemon.faceu.sdk.media;

import com.lemon.media.data.FrameInfo;
import com.lemon.media.data.TrackInfo;

import io.reactivex.Observable;

public interface FrameSource {

    void prepare() throws FrameLoadException;

    void release();

    boolean isReady();

    int[] getPixels() throws FrameLoadException;

    void copyFrames(int[] targets, int count) throws FrameLoadException;

    TrackInfo getTrackInfo(int index) throws FrameLoadException;

    FrameInfo getFrameInfo(int index);

    void init() throws FrameLoadException;

    Observable<Integer> observeFrames(int... index);

    void remove(int i);

    void seek(long i) throws FrameLoadException;

    void uninit();

}
