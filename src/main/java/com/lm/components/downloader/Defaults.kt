package com.lm.components.downloader

interface Defaults {

    companion object {

        /**
         * The internal constructor limits creation to this module.
         */
        class BlockWrapper internal constructor(internal val block: () -> Any?) : Defaults
    }
}
