/*
 * Plays a registered media file through MusicPlayer, then delivers an audio focus loss to the
 * listener of the last focus request and expects playback to have stopped.
 */
package com.sollanor.fuport.editor.panel.music

import android.app.Application
import android.content.Context
import android.media.AudioManager
import android.net.Uri
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.lemon.faceu.sdk.audio.AudioContext
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MusicPlayerTest {

    @Test
    fun playbackStopsWhenTheAppLosesAudioFocus() {
        val context = RuntimeEnvironment.getApplication()
        AudioContext.init(context)
        val path = "file:///music/song.mp3"
        // ShadowMediaPlayer only prepares data sources it has been told about; this one gets a
        // 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(path)), ShadowMediaPlayer.MediaInfo(60000, 0))
        val musicPlayer = MusicPlayer(context)

        // The callback starts the player once it is prepared, and idling the main looper lets that
        // preparation complete.
        musicPlayer.play(path) { it.start() }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(musicPlayer.player!!.isPlaying)

        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The player's focus listener is reached through the last request the shadow AudioManager
        // recorded, so this only works if play asked for focus.
        shadowOf(audioManager).lastAudioFocusRequest.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
        assertFalse(musicPlayer.player!!.isPlaying)
    }
}
