/*
 * Drives PreviewRenderer as the GL thread would, size first and then two frames, with the engine,
 * frame source, picture editing and filter replaced by recording versions. On each frame the
 * renderer takes the edited picture's texture from ImageEditing and hands the face result to the
 * filter's setCvResult. It then has the engine draw at the surface size. The shadow detector's
 * face is removed before the second frame, so a face in the second result shows the detection was
 * kept from the first.
 */
package com.sollanor.fuport.decorate.preview;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lemon.faceu.openglfilter.gpuimage.base.FilterLifecycle;
import com.lemon.libgraphic.business.ImageEditing;
import com.lemon.pieffect.EffectEngineWrapper;
import com.lm.camerabase.config.AppContext;
import com.lm.camerabase.detect.DetectResult;
import com.lm.cvlib.jni.ShadowLMDetector;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// Decorating a gallery picture: the picture from the frame source is detected once, and the effect
// filter and engine draw it at view size with the face found on it.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowLMDetector.class,
        instrumentedPackages = {"com.lm.cvlib.jni", "com.lemon.libgraphic"})
public class PreviewRendererTest {

    @Test
    public void drawsThePictureWithItsDetectedFace() {
        AppContext.mContext = RuntimeEnvironment.getApplication();
        ShadowLMDetector.face = new int[]{40, 60, 120, 160};
        // Each draw is recorded as its texture, width and height.
        final List<int[]> draws = new ArrayList<>();
        EffectEngineWrapper engine = new EffectEngineWrapper() {
            @Override
            // The decorate renderers pass the target framebuffer before the size.
            public void drawFrame(int texture, double time, int target, int width, int height) {
                draws.add(new int[]{texture, width, height});
            }
        };
        final List<DetectResult> results = new ArrayList<>();
        FrameSource source = new FrameSource() {
            @Override
            public Frame nextFrame() {
                Frame frame = new Frame();
                frame.width = 160;
                frame.height = 200;
                frame.data = ByteBuffer.allocate(160 * 200 * 4);
                return frame;
            }
        };
        // The picture's edited texture comes from the native lmgraphic library, which is not built.
        ImageEditing editing = new ImageEditing(RuntimeEnvironment.getApplication()) {
            @Override
            public int editing(boolean checkRGBA) {
                return 7;
            }
        };
        PreviewRenderer renderer = new PreviewRenderer(engine, 1L, source, editing);
        renderer.filter = new FilterLifecycle() {
            // isInitialized reports whether init has run; the rest of the lifecycle is left empty.
            boolean initialized;
            public void init() { initialized = true; }
            public boolean isInitialized() { return initialized; }
            public void onOutputSizeChanged(int width, int height) { }
            public void onPhoneDirection(int phoneDirection) { }
            public void setCvResult(DetectResult detectResult, int width, int height) { results.add(detectResult); }
            public void onSceneUpdated(String scene) { }
            public void pause() { }
            public void resume() { }
            public void releaseNoGLESRes() { }
            public void destroy() { }
        };

        // The size comes before the first frame, as it does on the GL thread after the surface is
        // created.
        renderer.onSurfaceChanged(null, 320, 400);
        renderer.onDrawFrame(null);
        ShadowLMDetector.face = null;
        renderer.onDrawFrame(null);

        assertEquals(2, draws.size());
        assertEquals(7, draws.get(1)[0]);
        assertEquals(320, draws.get(1)[1]);
        assertEquals(400, draws.get(1)[2]);
        assertEquals(1, results.get(1).faceCount);
        // The face is mapped to the 320-wide view, twice its x of 40 in the 160-wide picture.
        assertEquals(80f, results.get(1).faces[0].landmarks[0].x, 0.01f);
    }
}
