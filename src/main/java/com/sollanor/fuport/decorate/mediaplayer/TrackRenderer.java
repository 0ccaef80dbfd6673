/*
 * Contract VideoPlayer drives: supports picks tracks, configure sets up, renderFrame receives
 * frames, reset and stop clear state.
 */
package com.sollanor.fuport.decorate.mediaplayer;

import com.lemon.media.data.FrameInfo;
import com.lemon.media.data.TrackInfo;

public interface TrackRenderer {
    void reset();
    void configure(TrackInfo track);
    void stop();
    boolean supports(TrackInfo track);
    void renderFrame(FrameInfo frame, long pts);
}
