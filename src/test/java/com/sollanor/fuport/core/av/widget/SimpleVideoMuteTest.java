/*
 * Hosts a SimpleVideoFragment set to muted and not auto-playing on an empty temporary file, then
 * checks that its player was told the same. Robolectric's ShadowMediaPlayer supplies media info,
 * so the fragment can prepare the file without decoding it.
 */
package com.sollanor.fuport.core.av.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

// The gif page's preview: the video plays muted and waits to be started.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SimpleVideoMuteTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void mutedPreviewWithoutAutoPlayReachesThePlayer() throws Exception {
        File video = folder.newFile("clip.mp4");
        // Every data source reports 1000 ms duration and 0 ms preparation delay, so the empty file
        // prepares as a valid clip at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SimpleVideoFragment fragment = new SimpleVideoFragment();
        // Both flags are set before the fragment is attached, because the player is created during
        // the fragment's lifecycle and has to see them then.
        fragment.muted();
        fragment.autoPlay = false;
        Bundle args = new Bundle();
        args.putString("video_path", video.getPath());
        fragment.setArguments(args);

        // commitNow runs the transaction and the fragment's lifecycle synchronously, so the player
        // field exists by the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        assertTrue(fragment.player.muted);
        assertFalse(fragment.player.playWhenReady2);
    }
}
