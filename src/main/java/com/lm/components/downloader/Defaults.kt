package com.lm.components.downloader

interface Defaults {

    companion object {

        /**
         * The internal constructor limits creation to this module.
         */
        class BlockWrapper internal constructor(internal val block: () -> Any?) : Defaults
    }
}

/** Wraps a detach function as the handle that startDownload returns. */
internal fun (() -> Unit).blockWrapper(): Defaults = Defaults.Companion.BlockWrapper(this)
