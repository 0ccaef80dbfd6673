/*
 * Replaces Robolectric's Camera shadow so the app gets a stream of preview frames. opened gives
 * each camera a Handler on the opening thread's looper, and startPreview schedules frame on it.
 * frame reposts itself every FRAME_MS while previewing is true, so stopPreview and release end the
 * chain by clearing the flag and removing the pending post. The app sets the callback and buffers
 * while frames run on the handler's thread, so these fields are read and written under the
 * shadow's lock; the callback itself is called outside it.
 */
package com.sollanor.fuport;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

/**
 * The camera device's preview frames (Robolectric's camera gives none unless a test hands it one):
 * while the preview runs, an NV21 frame at the preview size every 33 ms of the looper's clock, to
 * the preview callback, on the looper of the thread that opened the camera (the main looper if it
 * has none). With callback buffers, each frame fills the oldest buffer the app added, and no frame
 * comes while none is left; a one-shot callback gets one frame. Once a test sets {@link #revoked} (the
 * user turned the camera off for the app in the system settings), a camera fails to open, as on a device.
 */
@Implements(Camera.class)
public class ShadowCameraFrames extends ShadowCamera {
    private static final long FRAME_MS = 33;
    /**
     * Volatile because it is set from the test thread and read on whatever thread opens a camera.
     */
    public static volatile boolean revoked;

    @RealObject
    private Camera camera;
    private Handler events;
    private Camera.PreviewCallback callback;
    private boolean buffered;
    private boolean oneShot;
    private boolean previewing;
    private final ArrayDeque<byte[]> buffers = new ArrayDeque<>();
    /**
     * A single Runnable instance, so removeCallbacks can cancel exactly the pending frame.
     */
    private final Runnable frame = this::frame;

    @Implementation
    protected static Camera open() {
        // When revoked, opened gets null and throws, as a failed open would.
        return opened(revoked ? null : ShadowCamera.open());
    }

    @Implementation
    protected static Camera open(int id) {
        return opened(revoked ? null : ShadowCamera.open(id));
    }

    private static Camera opened(Camera camera) {
        if (camera == null) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        ShadowCameraFrames shadow = Shadow.extract(camera);
        // Frames go to the looper of the thread that called open; a thread without a looper gets
        // the main looper.
        shadow.events = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        return camera;
    }

    @Implementation
    protected synchronized void setPreviewCallback(Camera.PreviewCallback cb) {
        super.setPreviewCallback(cb);
        use(cb, false, false);
    }

    @Implementation
    protected synchronized void setOneShotPreviewCallback(Camera.PreviewCallback cb) {
        super.setOneShotPreviewCallback(cb);
        use(cb, false, true);
    }

    @Implementation
    protected synchronized void setPreviewCallbackWithBuffer(Camera.PreviewCallback cb) {
        super.setPreviewCallbackWithBuffer(cb);
        use(cb, true, false);
    }

    /**
     * Each setter replaces the previous mode, so the last call wins. A null callback stops
     * delivery but not the schedule.
     */
    private void use(Camera.PreviewCallback cb, boolean buffered, boolean oneShot) {
        callback = cb;
        this.buffered = buffered;
        this.oneShot = oneShot;
    }

    @Implementation
    protected synchronized void addCallbackBuffer(byte[] buffer) {
        // Buffers queue in the order added, and each frame takes the oldest.
        buffers.add(buffer);
    }

    @Implementation
    protected synchronized void startPreview() {
        super.startPreview();
        previewing = true;
        // Removing first keeps a second startPreview from running two frame chains.
        events.removeCallbacks(frame);
        events.postDelayed(frame, FRAME_MS);
    }

    @Implementation
    protected synchronized void stopPreview() {
        super.stopPreview();
        previewing = false;
        events.removeCallbacks(frame);
    }

    @Implementation
    protected synchronized void release() {
        // The preview is stopped first, so no frame stays posted for a released camera.
        stopPreview();
        super.release();
    }

    private void frame() {
        Camera.PreviewCallback to;
        byte[] data;
        synchronized (this) {
            if (!previewing) {
                return;
            }
            // The next frame is posted before any early return, so a missing callback or an empty
            // buffer queue only skips this tick. Delivery resumes as soon as one arrives.
            events.postDelayed(frame, FRAME_MS);
            to = callback;
            if (to == null || buffered && buffers.isEmpty()) {
                return;
            }
            Camera.Size size = camera.getParameters().getPreviewSize();
            // NV21 takes 1.5 bytes per pixel: a 640x480 preview gives 640*480*3/2 = 460800 bytes.
            // In buffered mode the app's own array is handed over, whatever its size.
            data = buffered ? buffers.poll() : new byte[size.width * size.height * 3 / 2];
            // A one-shot callback is cleared before delivery, so the next tick finds none.
            if (oneShot) {
                callback = null;
            }
        }
        // Called outside the lock, so other threads calling into the camera are not blocked while
        // the app handles the frame.
        to.onPreviewFrame(data, camera);
    }
}
