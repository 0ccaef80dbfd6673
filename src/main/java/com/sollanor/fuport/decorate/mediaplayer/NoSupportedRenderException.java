/*
 * Player error initTracks throws, with the path, when no track suits a renderer.
 */
package com.sollanor.fuport.decorate.mediaplayer;

public class NoSupportedRenderException extends FuFramePlayerException {
    public NoSupportedRenderException(String s) {
        super(s);
    }
}
