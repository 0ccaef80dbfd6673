/*
 * Holds gallery options in public fields. A Builder creates one config and setCallback returns an
 * Options wrapper, whose chained setters all write into that same instance.
 */
package com.sollanor.fuport.gallery

/**
 * Gallery config for option
 */
class GalleryConfig private constructor() {

    /**
     * Bit mask of media kinds; the default 15 sets all four low bits.
     */
    @JvmField
    var mediaType = 15
    @JvmField
    var callback: MediaActionCallback? = null
    @JvmField
    var filter: PermissionRequester? = null
    @JvmField
    var maxSelected = -1

    @JvmField
    var showPreview = true

    @JvmField
    var hideCamera = false

    @JvmField
    var spanCount = 3

    @JvmField
    var statusBarHeight = 0

    @JvmField
    internal var pageSize = 0

    class Options(@JvmField val config: GalleryConfig) {

        fun mediaTypes(mask: Int): Options {
            config.mediaType = mask
            return this
        }

        fun hideCameraOption(): Options {
            config.hideCamera = true
            return this
        }

        /**
         * pageSize is internal, so from outside the module it is set only through this chained
         * setter.
         */
        fun setPageSize(pageSize: Int): Options {
            config.pageSize = pageSize
            return this
        }

        fun setMaxSelected(maxSelected: Int): Options {
            config.maxSelected = maxSelected
            return this
        }

    }

    /**
     * 配置GalleryConfig
     */
    class Builder {
        @JvmField
        val config = GalleryConfig()
        @JvmField
        val setter = Options(config)

        fun setCallback(callback: MediaActionCallback): Options {
            // Each call resets hasCallback to false while storing the new callback.
            config.hasCallback = false
            config.callback = callback
            return setter
        }
    }

    @JvmField
    var hasCallback = false

    companion object MARKER
}
