/*
 * Receives the outcome of a music download: either a local file path or a failure.
 */
package com.sollanor.fuport.editor.panel.music

interface MusicDownloadListener {

    fun onDownloadSuccess(filePath: String)

    fun onDownloadFailed()

}
