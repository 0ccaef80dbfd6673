/*
 * Keeps at most one AudioPlayer, looping one track. play releases any current player before
 * building a new one, and stop and pause pause or release it. The disabled flag blocks only new
 * playback, because play still stops the current track first.
 */
package com.sollanor.fuport.editor.panel.music

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import com.lemon.faceu.sdk.audio.AudioPlayer
import java.io.IOException

class MusicPlayer(private val context: Context) {
    internal var player: AudioPlayer? = null
    internal var preparedListener: MediaPlayer.OnPreparedListener? = null
    // When set, play() starts nothing
    var disabled = false

    fun play(path: String, preparedListener: MediaPlayer.OnPreparedListener?) {
        if (player != null) {
            stop()
            player = null
        }
        if (disabled){
            return
        }
        player = AudioPlayer(object : AudioPlayer.Listener {
            override fun onPlaybackStart() {

            }

            override fun onStateChanged(shouldStop: Boolean) {
                if (shouldStop) {
                    player?.stop()
                }
            }

            override fun onPlaybackEnd() {

            }
        })

        val uri = Uri.parse(path)
        try {
            this.preparedListener = preparedListener
            player?.setLooping(true)
            player?.setDataSource(context, uri)
            player?.prepareAsync()
            player?.setOnPreparedListener(preparedListener)
        } catch (e: IOException) {
            // A data source that fails leaves no player, since the previous one was already
            // released above.
            player = null
        }

    }

    fun stop() {
        if (player != null) {
            if (player != null && player!!.isPlaying()) {
                player?.pause()
                player?.stop()
            }
            player?.release()
        }
        player = null
    }

    fun pause() {
        if (player != null && player!!.isPlaying()) {
            player?.pause()
        } else {
            this.stop()
        }
    }
}
