/*
 * Checks that a filter folder holding one merged "images" file and an "images.idx" index lets
 * MultiImageFilter decode each PNG from its own byte slice. Each index line gives a name, a start
 * offset and a length. Names not in the index give null. When the index cannot be parsed, init
 * leaves resourceReader null.
 */
package com.lemon.faceu.openglfilter.gpuimage.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import com.lemon.faceu.openglfilter.core.FilterCore;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MergedResourceTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        (FilterCore.instance = new FilterCore()).init(RuntimeEnvironment.getApplication(), null);
    }

    /**
     * Encodes a blank bitmap of the given size as PNG, so the decoded width and height show which
     * slice was read.
     */
    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Writes the images back to back into "images" and the index text into "images.idx"; the
     * caller's offsets must match that write order.
     */
    private File pack(String index, byte[]... images) throws IOException {
        File dir = tmp.newFolder();
        try (FileOutputStream data = new FileOutputStream(new File(dir, "images"))) {
            for (byte[] image : images) {
                data.write(image);
            }
        }
        try (FileWriter writer = new FileWriter(new File(dir, "images.idx"))) {
            writer.write(index);
        }
        return dir;
    }

    @Test
    public void aFilterReadsEachImageFromItsSliceOfTheMergedFile() throws IOException {
        byte[] mask = png(4, 2);
        byte[] frame = png(3, 5);
        // mask starts at 0 and frame starts right after it; if mask encoded to 70 bytes the second
        // line would read "frame.png 70 <frame length>".
        File dir = pack("mask.png 0 " + mask.length + "\nframe.png " + mask.length + " " + frame.length + "\n", mask, frame);
        MultiImageFilter filter = new MultiImageFilter(dir.getPath(), null, null);
        filter.init();

        Bitmap second = filter.resourceReader.getBitmap("frame.png");
        assertEquals(3, second.getWidth());
        assertEquals(5, second.getHeight());
        assertEquals(4, filter.resourceReader.getBitmap("mask.png").getWidth());
        // A name missing from the index yields null instead of throwing.
        assertNull(filter.resourceReader.getBitmap("other.png"));
    }

    @Test
    public void aBrokenIndexDropsTheReaderSoImagesLoadOneByOne() throws IOException {
        byte[] mask = png(4, 2);
        // "zero" is not a number, so the offset cannot be parsed and init drops the reader.
        File dir = pack("mask.png zero " + mask.length + "\n", mask);
        MultiImageFilter filter = new MultiImageFilter(dir.getPath(), null, null);
        filter.init();
        assertNull(filter.resourceReader);
    }
}
