/*
 * Checks that a mask item's offset point, given in face lengths for an upright face, turns with
 * the face when the landmarks are tilted. The test writes a blank 8x8 PNG into a temporary folder
 * as the mask resource and builds a one-item MaskConfig around it. It then initialises the filter,
 * sets a 720x1280 output and feeds one detected face whose landmarks all sit at the frame centre
 * except point 43. After one draw, it compares the filter's first extraWarped point with landmark
 * 43.
 */
package com.lemon.faceu.openglfilter.gpuimage.mask;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.PointF;
import com.lemon.faceu.openglfilter.core.FilterCore;
import com.lemon.faceu.openglfilter.core.GlCubeData;
import com.lemon.faceu.openglfilter.gpuimage.util.TextureCoords;
import com.lm.camerabase.detect.DetectResult;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Collections;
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
public class MaskBlendFilterTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Allocates 4 bytes per float in native byte order, copies the values in and rewinds to
     * position 0, so a draw reads the coordinates from their start.
     */
    private static FloatBuffer buffer(float[] values) {
        FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        b.put(values).position(0);
        return b;
    }

    @Test
    public void anOffsetPointTurnsWithATiltedFace() throws Exception {
        (FilterCore.instance = new FilterCore()).init(RuntimeEnvironment.getApplication(), null);
        File dir = tmp.newFolder("mask");
        // The image only gives the filter a resource to load; the test checks point positions,
        // never pixels.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB), "png", new File(dir, "mask.png"));
        MaskConfig.MaskItem item = new MaskConfig.MaskItem();
        item.resourceName = "mask.png";
        item.pointIndices = new int[] {43, 46, 200};
        item.extraIndices = new int[] {43, 46, 200};
        item.extraOffsets = new PointF[] {new PointF(0.5f, 0), new PointF(0.5f, 1), new PointF(0, 0)};
        item.anchorIndices = new int[] {43, 46};
        // one face length (43 to 46) above the nose tip, in the upright face
        item.sourceIndices = new int[] {46};
        item.offsets = new PointF[] {new PointF(0, -1)};
        MaskConfig config = new MaskConfig();
        config.items = Collections.singletonList(item);
        MaskBlendFilter filter = new MaskBlendFilter(dir.getPath(), config);
        filter.useLocalBitmaps = true;
        filter.init();
        // Same size as the frame passed to updateFrameData below, so landmark pixels and output
        // pixels share one scale.
        filter.onOutputSizeChanged(720, 1280);

        // the face is rolled 30 degrees, its top toward +x (pixel y grows downward)
        PointF[] lm = new PointF[106];
        // With every landmark at (360, 640), point 46 stays at the centre and only point 43 moves.
        for (int i = 0; i < lm.length; i++) {
            lm[i] = new PointF(360, 640);
        }
        // Point 43 ends 50 px right of and 86.6 px above point 46, so the face length is sqrt(50²
        // + 86.6²) = 100 px, tilted 30 degrees from straight up. Offset (0, -1) from point 46,
        // turned by that tilt and scaled by 100, gives (360 + 50, 640 - 86.6), which is exactly
        // lm[43].
        lm[43] = new PointF(360 + 50f, 640 - 100f * (float) Math.cos(Math.PI / 6));
        DetectResult frame = new DetectResult();
        frame.faceCount = 1;
        frame.faces[0].landmarks = lm;
        filter.updateFrameData(frame, 720, 1280);
        // Draws once with texture id 5, the cube vertices and unrotated texture coordinates; the
        // warped points are read only after this draw.
        filter.draw(5, buffer(GlCubeData.CUBE), buffer(TextureCoords.TEXTURE_NO_ROTATION));

        // so the point lands on lm[43], along the tilted face
        assertEquals(lm[43].x, filter.extraWarped[0].x, 0.01f);
        // The 0.01 px tolerance absorbs float rounding from the cosine and the rotation.
        assertEquals(lm[43].y, filter.extraWarped[0].y, 0.01f);
    }
}
