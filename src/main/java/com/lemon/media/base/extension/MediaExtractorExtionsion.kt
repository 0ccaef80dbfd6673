package com.lemon.media.base.extension

import android.media.MediaExtractor
import android.media.MediaFormat
import com.lemon.media.MediaCore
import java.io.FileDescriptor

fun MediaExtractor.setDataSourceEx(inputPath: String) {
    if (inputPath.startsWith("asset://")) {
        val assetManager = MediaCore.context.assets
        val startOffset: Long
        val length: Long
        val fileDescriptor: FileDescriptor
        // Strips the prefix, so the rest is a path relative to the assets root.
        val descriptor = assetManager.openFd(inputPath.substring("asset://".length))
        try {
        startOffset = descriptor.startOffset
        length = descriptor.declaredLength
        fileDescriptor = descriptor.fileDescriptor
        if (length < 0) { // UNKNOWN_LENGTH
            setDataSource(fileDescriptor)
        } else {
            setDataSource(fileDescriptor, startOffset, length)
        }
        } finally {
            descriptor.close()
        }
    } else {
        setDataSource(inputPath)
    }
}


/**
 * All formats are read before searching; the IndexedValue index is the track number to pass to
 * selectTrack.
 */
fun MediaExtractor.findFirstVideoTrack() = (0 until trackCount)
    .map { getTrackFormat(it) }
    .withIndex()
    .firstOrNull {
        it.value.getString(MediaFormat.KEY_MIME).contains("video/")
    } ?: throw IllegalStateException("media does not contain video track")

fun MediaExtractor.findFirstAudioTrack() = (0 until trackCount)
    .map { getTrackFormat(it) }
    .withIndex()
    .firstOrNull {
        it.value.getString(MediaFormat.KEY_MIME).contains("audio/")
    } ?: throw IllegalStateException("media does not contain audio track")
