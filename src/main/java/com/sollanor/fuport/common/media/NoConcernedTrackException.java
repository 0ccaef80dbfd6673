/*
 * A message-only frame-load exception, built like the other track exceptions.
 */
package com.sollanor.fuport.common.media;

import com.lemon.faceu.sdk.media.FrameLoadException;

public class NoConcernedTrackException extends FrameLoadException {
    public NoConcernedTrackException(String msg) {
        super(msg);
    }
}
