package com.sollanor.fuport.common.media;

import com.lemon.faceu.sdk.media.FrameLoadException;

/**
 * The extractor could not be initialized for a track.
 */
public class ExtractorInitException extends FrameLoadException {

    Exception cause;

    /**
     * The cause is kept in this class's own field. The superclass gets only msg and trackName.
     */
    public ExtractorInitException(Exception cause, String msg, String trackName) {
        super(msg, trackName);
        this.cause = cause;
    }
}
