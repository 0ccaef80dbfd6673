package com.sollanor.fuport.common.media;

import com.lemon.faceu.sdk.media.FrameLoadException;

/**
 * The input stream has no video track.
 */
public class NoVideoTrackException extends FrameLoadException {
    /**
     * Only the message is kept; there is no track name or cause.
     */
    public NoVideoTrackException(String msg) {
        super(msg);
    }
}
