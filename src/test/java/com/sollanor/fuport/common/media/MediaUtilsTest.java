/*
 * Checks that MediaUtils.getVideoInfo fills a three-slot array with width, height and rotation
 * from the platform metadata retriever, and leaves zeros when a file cannot be read. Robolectric's
 * ShadowMediaMetadataRetriever supplies the metadata for one path and a failure for the other.
 */
package com.sollanor.fuport.common.media;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;
import android.media.MediaMetadataRetriever;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

// The template and publish screens size a video from width, height and rotation, in that order,
// and swap the sides for a 90 or 270 degree clip.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaUtilsTest {

    @Test
    public void videoInfoIsWidthHeightRotationAndZerosForAnUnreadableFile() {
        DataSource clip = DataSource.toDataSource("/sdcard/clip.mp4");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        int[] info = new int[3];
        // The caller owns the array, and getVideoInfo writes into it instead of returning a new
        // one.
        MediaUtils.getVideoInfo("/sdcard/clip.mp4", info);
        assertArrayEquals(new int[]{1920, 1080, 90}, info);

        DataSource broken = DataSource.toDataSource("/sdcard/broken.mp4");
        // Opening this path throws, but no exception reaches the test, and the fresh array keeps
        // its zeros.
        ShadowMediaMetadataRetriever.addException(broken, new IllegalArgumentException("unreadable"));
        int[] none = new int[3];
        MediaUtils.getVideoInfo("/sdcard/broken.mp4", none);
        assertArrayEquals(new int[]{0, 0, 0}, none);
    }
}
