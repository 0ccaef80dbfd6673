/*
 * Gives MediaCodec's createInputSurface a real Surface backed by a new SurfaceTexture, so code
 * waiting on the encoder's input surface gets one.
 */
package com.sollanor.fuport;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

/**
 * The device's encoder, with the input surface that a device's encoder gives (Robolectric's gives
 * none): a surface that the app's renderers can draw to. What is drawn on it is not encoded.
 * Without it the recorder's TextureMovieEncoder never gets ready: it holds every frame, so the
 * camera's GL thread waits in FrameBufferQueue.acquireNext for a slot that is never released, and
 * the stop, which runs at its next draw, never runs.
 */
@Implements(MediaCodec.class)
public class ShadowEncoderSurface extends ShadowMediaCodec {
    @Implementation
    protected Surface createInputSurface() {
        // A new surface on every call, so each codec that asks gets its own.
        return new Surface(new SurfaceTexture(0));
    }
}
