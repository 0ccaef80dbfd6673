/*
 * Checks how YuvFrame and BitmapSource size their output from a crop region and a rotation.
 * cameraFrame builds a 16x8 NV21 buffer with a bright left half and a dark right half, then sets
 * its data size, region and rotation. The tests cover a plain crop, a quarter turn, a region that
 * runs past the right edge, and a second update that changes only the rotation.
 */
package com.lm.camerabase.render;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;

import com.lm.camerabase.common.BitmapInfo;
import com.lm.camerabase.common.FrameSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YuvFrameTest {

    /** A 16x8 NV21 camera frame: luma 200 on the left half, 50 on the right, no colour. */
    private static YuvFrame.YuvFrameConfig cameraFrame(int left, int width, int rotation) {
        // 16 × 8 × 3 / 2 = 192 bytes: 128 luma bytes, then 64 interleaved chroma bytes.
        byte[] nv21 = new byte[16 * 8 * 3 / 2];
        // Filling everything with 128 first leaves the chroma bytes at their mid value; the loop
        // below then overwrites only the 128 luma bytes.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 16; x++) {
                nv21[y * 16 + x] = (byte) (x < 8 ? 200 : 50);
            }
        }
        YuvFrame.YuvFrameConfig config = new YuvFrame.YuvFrameConfig();
        config.yuvData = nv21;
        config.dataSize.width = 16;
        config.dataSize.height = 8;
        // The region is left, top, right, bottom, and always spans the full height of 8.
        config.region.set(left, 0, left + width, 8);
        config.mRotation = rotation;
        return config;
    }

    @Test
    public void theFrameHoldsTheCroppedAreaOfTheCameraImage() {
        YuvFrame frame = new YuvFrame();
        frame.update(cameraFrame(8, 8, 0));

        assertEquals(8, frame.width());
        assertEquals(8, frame.height());
        // Four bytes per pixel: 8 × 8 × 4 = 256 for the cropped area.
        ByteBuffer pixels = frame.getAbgrPixels();
        assertEquals(8 * 8 * 4, pixels.capacity());
        for (int i = 0; i < 8 * 8; i++) {
            // The first byte of each pixel is 50, so every output pixel came from columns 8 to 15,
            // the right half.
            assertEquals(50, pixels.get(i * 4) & 0xff);
        }
    }

    @Test
    public void aQuarterTurnSwapsTheFrameSides() {
        YuvFrame frame = new YuvFrame();
        frame.update(cameraFrame(0, 16, 90));

        // A 90-degree turn of the 16x8 area gives 8 wide and 16 high.
        assertEquals(8, frame.width());
        assertEquals(16, frame.height());
    }

    @Test
    public void aRegionPastTheFrameEdgeFallsBackToTheWholeFrame() {
        YuvFrame frame = new YuvFrame();
        // Columns 12 to 20 run past the 16-pixel width, so the frame takes the whole 16x8 image
        // instead.
        frame.update(cameraFrame(12, 8, 0));

        assertEquals(16, frame.width());
        assertEquals(8, frame.height());
    }

    @Test
    public void turningTheSameClipAQuarterSwapsTheFrameSides() {
        YuvFrame frame = new YuvFrame();
        frame.update(cameraFrame(0, 16, 0));
        // The second update keeps the region and changes only the rotation, so the sizes must
        // follow the new rotation rather than the first update's.
        frame.update(cameraFrame(0, 16, 90));

        assertEquals(8, frame.width());
        assertEquals(16, frame.height());
    }

    @Test
    public void turningTheSamePictureRegionAQuarterSwapsTheSourceSides() {
        BitmapSource picture = new BitmapSource();
        BitmapSource.BitmapFrameConfig config = new BitmapSource.BitmapFrameConfig();
        config.region.set(0, 0, 16, 8);
        config.bitmapInfo = new BitmapInfo(Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888));
        config.outputSize = new FrameSpec.Dimension(16, 8);
        picture.update(config);
        // The same config object is changed in place, so only the rotation differs between the two
        // updates.
        config.mRotation = 90;
        picture.update(config);

        assertEquals(8, picture.width());
        assertEquals(16, picture.height());
    }
}
