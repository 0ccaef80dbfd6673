/*
 * Adapts a DownloadProgressListener to a MusicDownloadListener: progress is ignored, and failures
 * are logged and forwarded.
 */
package com.sollanor.fuport.editor.panel.music

import com.sollanor.fuport.online.DownloadProgressListener
import com.lemon.faceu.sdk.utils.Logger

class DownloadCallbackAdapter(private val listener: MusicDownloadListener) : DownloadProgressListener {

    override fun onProgress(precent: Float) {}

    override fun onFailed(url: String?) {
        Logger.i("RecommendMusicHelper", "down load failed:$url")
        listener.onDownloadFailed()
    }

    override fun onSuccess(url: String?, filePath: String?) {
        Logger.i("RecommendMusicHelper", "down load music success, url:$url, filePath:$filePath")
        // onDownloadSuccess needs a non-null path, so a success that comes with a null path is
        // reported as a failure instead.
        if (filePath != null) {
            listener.onDownloadSuccess(filePath)
        } else {
            listener.onDownloadFailed()
        }
    }
}
