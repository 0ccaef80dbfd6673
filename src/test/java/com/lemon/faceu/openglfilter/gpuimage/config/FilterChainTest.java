/*
 * Runs filter chains under Robolectric, with a newly installed FilterCore, through their whole
 * lifecycle: init and onOutputSizeChanged leave every filter initialised, and destroy leaves none
 * initialised. The first test nests one NestedFilterGroup inside another. It checks that frame
 * data passed to the outer group reaches the innermost filter, that rendering numbers enabled
 * filters in one flat sequence across both levels, and that a filter disabled between frames drops
 * out of that sequence. The second test runs the same lifecycle on a BeautifyBlurFilter.
 */
package com.lemon.faceu.openglfilter.gpuimage.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Pair;
import com.lemon.faceu.openglfilter.core.FilterCore;
import com.lemon.faceu.openglfilter.core.GlCubeData;
import com.lemon.faceu.openglfilter.gpuimage.blur.BeautifyBlurFilter;
import com.lemon.faceu.openglfilter.gpuimage.filter.NestedFilterGroup;
import com.lemon.faceu.openglfilter.gpuimage.util.TextureCoords;
import com.lm.camerabase.detect.DetectResult;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterChainTest {

    /**
     * Puts the values in a direct, native-order buffer of 4 bytes per float and rewinds it to
     * position 0, so the draw reads from the first value.
     */
    private static FloatBuffer buffer(float[] values) {
        FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        b.put(values).position(0);
        return b;
    }

    @Test
    public void aGroupDrawsEachEnabledFilterInTurnIntoTheOutputAndPassesTheFrameOn() {
        (FilterCore.instance = new FilterCore()).init(RuntimeEnvironment.getApplication(), null);
        GPUImageFilter copy = new GPUImageFilter();
        GPUImageFilter middle = new GPUImageFilter();
        GPUImageFilter last = new GPUImageFilter();
        NestedFilterGroup inner = new NestedFilterGroup();
        // The inner group holds middle and last and is itself the second entry of the outer group,
        // so the flattened chain is copy, middle, last.
        inner.addFilter2(middle);
        inner.addFilter2(last);
        NestedFilterGroup group = new NestedFilterGroup();
        group.addFilter2(copy);
        group.addFilter2(inner);

        group.init();
        group.onOutputSizeChanged(720, 1280);
        assertTrue(copy.isInitialized() && middle.isInitialized() && last.isInitialized());

        DetectResult detected = new DetectResult();
        detected.faceCount = 1;
        detected.actionFlags = 0x1000; // an open palm
        // The frame goes to the outer group only; the assert below shows it reaching last, two
        // levels down, with the 0x1000 action flag intact.
        group.updateFrameData(detected, 720, 1280);
        assertTrue(last.frameData.isExtraFlag1000());

        FloatBuffer cube = buffer(GlCubeData.CUBE);
        FloatBuffer coords = buffer(TextureCoords.TEXTURE_NO_ROTATION);
        // drawOrder 0, 1, 2 shows that the nested filters draw in one running count. Only last,
        // the end of the chain, is expected to record (9, 0) from the second argument; copy
        // records something else.
        group.renderFilterChain(5, 9, cube, coords);
        assertEquals(0, copy.drawOrder);
        assertEquals(1, middle.drawOrder);
        assertEquals(2, last.drawOrder);
        assertEquals(new Pair<>(9, 0), last.dimensions);
        assertFalse(new Pair<>(9, 0).equals(copy.dimensions));

        // a disabled filter drops out of the chain on the next frame
        middle.setEnable(false);
        // With middle disabled, last becomes second in the chain (drawOrder 1). With -1 as the
        // second argument it records (0, 0), not (-1, 0).
        group.renderFilterChain(5, -1, cube, coords);
        assertEquals(1, last.drawOrder);
        assertEquals(new Pair<>(0, 0), last.dimensions);

        group.destroy();
        assertFalse(copy.isInitialized() || middle.isInitialized() || last.isInitialized());
    }

    @Test
    public void theSkinBlurFilterSetsUpItsTwoBlurPassesWhenInitializedAndSized() {
        (FilterCore.instance = new FilterCore()).init(RuntimeEnvironment.getApplication(), null);
        BeautifyBlurFilter blur = new BeautifyBlurFilter();
        // Strength is set before init; this test checks only that init and sizing leave the filter
        // initialised and that destroy undoes it.
        blur.setStrength(50);

        blur.init();
        blur.onOutputSizeChanged(720, 1280);
        assertTrue(blur.isInitialized());

        blur.destroy();
        assertFalse(blur.isInitialized());
    }
}
