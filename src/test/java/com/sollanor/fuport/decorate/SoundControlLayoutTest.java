/*
 * Checks that SoundControlLayout's volume steps move the music stream down and back up by one, and
 * that its icon switches between the mute and sound drawables, using Robolectric's AudioManager.
 */
package com.sollanor.fuport.decorate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.widget.ImageView;

import com.sollanor.fuport.libdecorate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The volume overlay of the decorate pages (sound control).
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SoundControlLayoutTest {

    @Test
    public void volumeKeysStepTheMusicStreamAndTheIconShowsMute() {
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Starting at 1 means one step down reaches 0, the volume at which the mute icon is
        // expected.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        SoundControlLayout layout = new SoundControlLayout(context);
        ImageView icon = layout.findViewById(R.id.iv_sound_control);

        layout.volumeDown();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The shadowed drawable records the resource it was created from, which identifies the
        // icon shown.
        assertEquals(R.drawable.camera_ic_mute, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The layout stays fully opaque after the change.
        assertEquals(1f, layout.getAlpha(), 0f);

        layout.volumeUp();
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.camera_ic_sound, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
