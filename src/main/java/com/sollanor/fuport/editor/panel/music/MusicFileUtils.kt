/*
 * Helpers for music files: analyzeMusic opens a file with an FFmpeg decoder and reads its
 * duration, and clearMusicCache empties the download folders.
 */
package com.sollanor.fuport.editor.panel.music

import com.android.maya_faceu_android.record.music.MusicHolder
import com.sollanor.fuport.common.ffmpeg.FFmpegBaseDecoder
import com.sollanor.fuport.contants.Constants
import com.lemon.faceu.sdk.utils.Logger
import com.lm.components.utils.FileUtils3
import my.maya.android.sdk.service_seek.ServiceLocator
import java.io.File

object MusicFileUtils {

    fun analyzeMusic(absolutePath: String) {
        Logger.d("performance", "start prepareFramesZip")
        val mp3Decoder = FFmpegBaseDecoder(absolutePath, 500_000, 15_000_000)
        mp3Decoder.init()
        mp3Decoder.duration
        Logger.d("performance", "start prepareFramesZip")
        ServiceLocator.getService(MusicHolder::class.java)
    }

    fun clearMusicCache(downloadPath: String?) {
        if (downloadPath != null) {
            val file = File(downloadPath)
            if (file.exists()) {
                // Clears the whole folder that holds the downloaded file, not just the file
                // itself.
                FileUtils3.clearDirectory(file.parentFile.absolutePath)
            }
        }
        // The recommend-audio folder is cleared even when downloadPath is null or the file is
        // missing.
        FileUtils3.clearDirectory(Constants.RECOMMEND_AUDIO_DIR)
    }
}
