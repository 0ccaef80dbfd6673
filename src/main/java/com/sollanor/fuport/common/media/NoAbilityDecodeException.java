/*
 * A message-only frame-load exception; the SDK-version exception subclasses it.
 */
package com.sollanor.fuport.common.media;

import com.lemon.faceu.sdk.media.FrameLoadException;

public class NoAbilityDecodeException extends FrameLoadException {
    public NoAbilityDecodeException(String msg) {
        super(msg);
    }
}
