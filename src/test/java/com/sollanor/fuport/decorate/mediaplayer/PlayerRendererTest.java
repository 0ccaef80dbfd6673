/*
 * Feeds frames with chosen timestamps to PlayerRenderer over a proxy CameraRenderer that logs each
 * call, then compares the log with the expected sequence. configure passes the track's rotation
 * through setParam before any frame, and renderFrame decides from each timestamp whether the frame
 * is pushed.
 */
package com.sollanor.fuport.decorate.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lemon.faceu.plugin.camera.base.CameraRenderer;
import com.lemon.media.data.FrameInfo;
import com.lemon.media.data.TrackInfo;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

// The gallery video preview: decoded frames reach the effect renderer at most every 47 ms of pts.
public class PlayerRendererTest {

    @Test
    public void framesAreThrottledAndRotationIsPassedOn() {
        List<String> calls = new ArrayList<>();
        // Logs setParam as key=value and any other call with its third argument. Changing
        // frame.width before each call makes that argument show which frame was pushed.
        CameraRenderer sink = (CameraRenderer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{CameraRenderer.class}, (p, m, a) -> {
                    calls.add(m.getName() + (m.getName().equals("setParam") ? a[0] + "=" + a[1] : "@" + a[2]));
                    return null;
                });
        PlayerRenderer renderer = new PlayerRenderer(sink);
        TrackInfo track = new TrackInfo();
        track.isVideoType = true;
        track.videoRotaion = 90;
        renderer.configure(track);
        FrameInfo frame = new FrameInfo();
        frame.data = new byte[4];
        frame.len = 4;
        frame.width = 1;
        frame.height = 1;

        // Timestamps are in microseconds. The gap is measured from the last pushed frame, so 47000
        // passes even though it is only 17 ms after the dropped 30000. A timestamp below the last
        // pushed one is also pushed.
        renderer.renderFrame(frame, 0);
        frame.width = 2;
        renderer.renderFrame(frame, 30000);   // 30 ms later: dropped
        frame.width = 3;
        renderer.renderFrame(frame, 47000);   // 47 ms later: drawn
        frame.width = 4;
        renderer.renderFrame(frame, 10000);   // a seek back: drawn

        assertEquals(List.of("setParamkey_image_rotation_degree=90", "pushFrame@1", "pushFrame@3", "pushFrame@4"), calls);
        // supports is asked of the same track after it stops being a video track.
        track.isVideoType = false;
        assertFalse(renderer.supports(track));
    }
}
