/*
 * Forwards decoded video frames to a CameraRenderer, passing it the track rotation on configure
 * and skipping frames that come too soon after the last one pushed.
 */
package com.sollanor.fuport.decorate.mediaplayer;

import com.lemon.faceu.plugin.camera.base.CameraRenderer;
import com.lemon.media.data.FrameInfo;
import com.lemon.media.data.TrackInfo;

public final class PlayerRenderer implements TrackRenderer {
    CameraRenderer sink;
    float minIntervalSec = 0;
    long lastPts = 0;
    int videoWidth;
    int videoHeight;

    public PlayerRenderer(CameraRenderer sink) {
        this.sink = sink;
        // 47 makes renderFrame's minimum gap 47 * 1000 = 47000 pts units.
        this.minIntervalSec = 47;
    }

    @Override
    public final void reset() {
        lastPts = -1;
    }

    @Override
    public final void configure(TrackInfo track) {
        this.videoWidth = track.videoWidth;
        this.videoHeight = track.videoHeight;
        lastPts = -1;
        sink.setParam("key_image_rotation_degree", track.videoRotaion + "");
    }

    @Override
    public final void stop() {
    }

    @Override
    public final boolean supports(TrackInfo track) {
        return track.isVideoType;
    }

    @Override
    public final void renderFrame(FrameInfo frame, long pts) {
        // Example: lastPts 1000 and pts 30000 give a gap of 29000 < 47000, so the frame is
        // skipped; pts 50000 gives 49000 and is pushed. A pts not above lastPts, as after a
        // backward seek, is always pushed, and -1 from reset or configure lets the next frame
        // through.
        if (lastPts != -1 && pts > lastPts && pts - lastPts < minIntervalSec * 1000) {
            return;
        }
        lastPts = pts;
        this.sink.pushFrame(frame.data, (int) frame.len, frame.width, frame.height, frame.jpeg);
    }

}
