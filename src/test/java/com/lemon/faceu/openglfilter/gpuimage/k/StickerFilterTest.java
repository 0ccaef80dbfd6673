/*
 * Checks that a StickerFilter with one always-on image sticker starts it when a face is detected,
 * then resets it once the face is gone. On the first draw with a face, the item moves to state 1
 * and shows frame 0. That frame is loaded as a texture and sized from its PNG. A following frame
 * with no face sets the item's index and start time back to -1. Frame data must be updated before
 * each draw, because draw acts on the last update.
 */
package com.lemon.faceu.openglfilter.gpuimage.k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.graphics.PointF;
import com.lemon.faceu.openglfilter.core.FilterCore;
import com.lemon.faceu.openglfilter.core.GlCubeData;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.ImageStickerInfo;
import com.lemon.faceu.openglfilter.gpuimage.util.TextureCoords;
import com.lm.camerabase.detect.DetectResult;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import javax.imageio.ImageIO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StickerFilterTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Direct, native-order float buffer rewound to 0 for the vertex and texture-coordinate inputs.
     */
    private static FloatBuffer buffer(float[] values) {
        FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        b.put(values).position(0);
        return b;
    }

    @Test
    public void showsTheFirstFrameOnAFaceAndResetsWhenTheFaceIsGone() throws Exception {
        (FilterCore.instance = new FilterCore()).init(RuntimeEnvironment.getApplication(), null);
        File dir = tmp.newFolder("ears");
        // Writes two transparent 40×20 frames, ears_000.png and ears_001.png, into the sticker
        // folder.
        for (int i = 0; i < 2; i++) {
            ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_ARGB), "png", new File(dir, "ears_00" + i + ".png"));
        }
        ImageStickerInfo ears = new ImageStickerInfo();
        ears.name = "ears";
        ears.gestureType = 2; // always shown on a face
        // At 100 s a frame the animation never moves past frame 0 while the test runs.
        ears.sortOrder = 100_000; // ms a frame
        ears.priority = 2; // frames
        ears.width = 40;
        ears.height = 20;
        ears.scaleWidth = 40;
        ears.frameLimit = 0;
        ears.frameDelay = 1;
        ears.frameIndices = new int[] {0, 1};
        StickerFilter filter = new StickerFilter();
        StickerItem item = new StickerItem(ears, "file://" + dir.getPath());
        filter.items.add(item);
        filter.init();
        filter.onOutputSizeChanged(720, 1280);

        DetectResult frame = new DetectResult();
        frame.faceCount = 1;
        // Only two landmarks are supplied; frameIndices holds 0 and 1, so a lookup by those
        // indices stays in range.
        frame.faces[0].landmarks = new PointF[] {new PointF(300, 600), new PointF(420, 600)};
        filter.updateFrameData(frame, 720, 1280);
        FloatBuffer cube = buffer(GlCubeData.CUBE);
        FloatBuffer coords = buffer(TextureCoords.TEXTURE_NO_ROTATION);
        // After one draw with a face the item is running at frame 0, has a texture, and takes
        // width 40 from the loaded PNG.
        filter.draw(5, cube, coords);
        assertEquals(1, item.state);
        assertEquals(0, item.mCurrentIndex);
        assertNotEquals(-1, item.textureId);
        assertEquals(40, item.frameSize.width);

        // Same filter and item on the next frame, now with no face.
        frame.faceCount = 0;
        filter.updateFrameData(frame, 720, 1280);
        filter.draw(5, cube, coords);
        assertEquals(-1, item.mCurrentIndex);
        assertEquals(-1, item.mStartTimeMs);
    }
}
