/*
 * Thread-safe map from an MD5 tag to the video path it came from; callers keep the tag and pass it
 * back to release.
 */
package com.sollanor.fuport.editor.panel.music

import com.lm.components.utils.Md5Utils
import java.util.concurrent.ConcurrentHashMap

/**
 * The videos whose music is being chosen, each under the tag that the music panel gets as its
 * music source: prepare registers a video and returns its tag, release drops it.
 */
object VideoFrameLoader {
    private val videos = ConcurrentHashMap<String, String>()

    @JvmStatic
    fun prepare(videoPath: String?): String? {
        // A null or empty path registers nothing and returns null.
        if (videoPath.isNullOrEmpty()) {
            return null
        }
        // The same path always gives the same tag, so a second prepare rewrites one entry and a
        // single release removes it.
        val tag = Md5Utils.md5(videoPath)
        videos[tag] = videoPath
        return tag
    }

    @JvmStatic
    fun release(tag: String?) {
        if (tag != null) {
            videos.remove(tag)
        }
    }
}
