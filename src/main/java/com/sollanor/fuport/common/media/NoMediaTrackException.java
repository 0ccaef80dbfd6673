package com.sollanor.fuport.common.media;

import com.lemon.faceu.sdk.media.FrameLoadException;

/**
 * The input stream has no media track.
 */
public class NoMediaTrackException extends FrameLoadException {
    /**
     * Only the message is kept; there is no track name or cause.
     */
    public NoMediaTrackException(String msg) {
        super(msg);
    }
}
