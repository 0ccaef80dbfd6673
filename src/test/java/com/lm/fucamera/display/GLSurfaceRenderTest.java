/*
 * Drives GLSurfaceRender by hand with stub parts, without a real GL view. A stub provider always
 * returns one frame session, and a stub Renderer runs queued GL work at once. Recorders log their
 * start, stop and frames into one ordered event list. Commands are queued, and each takes effect
 * at the next onDrawFrame. The tests then check the event order, how many frames were given back
 * to the provider, and that the processing chain empties once recording stops.
 */
package com.lm.fucamera.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.RectF;

import com.lm.camerabase.config.AppContext;
import com.lm.camerabase.config.ToggleState;
import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.render.Frame;
import com.lm.camerabase.view.OnSwapListener;
import com.lm.fucamera.record.RecordControl;
import com.lm.fucamera.render.TransformFrameRender;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GLSurfaceRenderTest {
    /**
     * Provider, recorder and listener calls all go into this list, so assertions check their exact
     * order.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Counts release() calls on the frame session, showing when the renderer hands a frame back.
     */
    private int framesReleased;
    private GLSurfaceRender renderer;

    /** The camera's current frame: texture 5. */
    private final IImageProvider.FrameSession frame = new IImageProvider.FrameSession() {
        @Override public void onFrameStart() { }
        @Override public int getFrameIndex() { return 5; }
        @Override public Frame.FrameSnapshot getFrameInfo() { return null; }
        @Override public DetectResult getDetectResult() { return new DetectResult(); }
        @Override public boolean valid() { return true; }
        // Counting release here shows how often the renderer returns the frame to the provider.
        @Override public void release() { framesReleased++; }
    };

    /** The camera side: hands out the current frame. */
    private final IImageProvider provider = new IImageProvider() {
        @Override public void init() { }
        @Override public void applyConfig(String config) { }
        @Override public void pause() { }
        // The only provider call logged, so the COMMAND_START test can see that it reached the
        // provider.
        @Override public void start() { events.add("provider start"); }
        @Override public void stop() { }
        @Override public void releaseGl() { }
        @Override public void release() { }
        @Override public void resume() { }
        @Override public void setSurfaceSize(int w, int h) { }
        @Override public void setMaxFaceCount(int maxFaceCount) { }
        @Override public void setRenderTarget(FrameRenderTarget renderer) { }
        @Override public void setCropRect(RectF cropRect) { }
        @Override public void setFlags(DefaultFlags flags) { }
        @Override public FrameSession getFrameSession() { return frame; }
    };

    private RecordControl recorder(String name) {
        return new RecordControl() {
            @Override public void startRecord() { events.add(name + " start"); }
            @Override public void stopRecord() { events.add(name + " stop"); }
            @Override public Semaphore acquireSemaphore(int texture, long timestampNs) {
                events.add(name + " frame");
                // A semaphore with one permit is already available, so the renderer can go on
                // without waiting for the recorder.
                return new Semaphore(1);
            }
        };
    }

    @Before
    public void setUp() {
        AppContext.mContext = RuntimeEnvironment.getApplication();
        DisplayRender target = new DisplayRender();
        target.setFrameRender(new TransformFrameRender());
        target.attachSurface(new Renderer() {
            @Override public void setMode(int mode) { }
            @Override public void setOnSwapListener(OnSwapListener listener) { }
            // Runs GL work inline, so everything the render target queues is done by the time the
            // call returns.
            @Override public void queueEvent(Runnable r) { r.run(); }
            @Override public void requestRender() { }
        });
        renderer = new GLSurfaceRender(provider, target, new ToggleState());
        // Logs the renderer's record start and stop notices, so the list shows them after the
        // recorder's own start and stop.
        renderer.listener = new SurfaceEventListener() {
            @Override public void onGlSurfaceCreated() { }
            @Override public void onRecordStart() { events.add("record started"); }
            @Override public void onRecordStop() { events.add("record stopped"); }
            @Override public void onDestroy() { }
        };
        // Creating and sizing the surface come before any drawing, as a GL view would call them;
        // the null GL arguments are not used by the test.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 720, 1280);
    }

    @Test
    public void recordingFeedsEachPreviewFrameToTheRecorderUntilStopped() {
        // The command is only queued; the recorder starts at the next onDrawFrame.
        renderer.queueCommand(GLSurfaceRender.COMMAND_START_RECORD, recorder("video"));
        renderer.onDrawFrame(null);
        // Shown after the first drawn frame; together with the assert on framesReleased it shows
        // that one release comes from here.
        renderer.onFrameReleased();
        renderer.onDrawFrame(null);
        // Stopping is also queued; the draw after it stops the recorder and tells the listener.
        renderer.queueCommand(GLSurfaceRender.COMMAND_STOP_RECORD, null);
        renderer.onDrawFrame(null);

        // Each of the two draws while recording gives the recorder one frame; the draw after the
        // stop command gives it none.
        assertEquals(List.of("video start", "record started", "video frame", "video frame",
                "video stop", "record stopped"), events);
        // the provider gets its frame back once it has been shown
        assertEquals(1, framesReleased);
        // with the recorder gone the chain is empty again and frames are drawn as they come
        assertSame(null, renderer.processor);
    }

    @Test
    public void onlyTheLatestCommandOfAKindRunsAtTheNextFrame() {
        // A second start-record replaces the first before any frame is drawn, so "first" is never
        // started. A COMMAND_START of a different kind still runs in the same frame.
        renderer.queueCommand(GLSurfaceRender.COMMAND_START_RECORD, recorder("first"));
        renderer.queueCommand(GLSurfaceRender.COMMAND_START_RECORD, recorder("second"));
        renderer.queueCommand(GLSurfaceRender.COMMAND_START, null);
        renderer.onDrawFrame(null);

        assertFalse(events.contains("first start"));
        assertTrue(events.contains("second start"));
        assertTrue(events.contains("provider start"));
    }
}
