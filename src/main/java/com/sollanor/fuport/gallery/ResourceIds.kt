/*
 * Maps gallery UI strings to resource IDs through mutable static fields that default to this
 * module's strings, so a host can point any field at its own resource before the gallery reads it.
 */
package com.sollanor.fuport.gallery

object ResourceIds {
    @JvmField
    var cancel: Int = R.string.cancel
    @JvmField
    var selectAll: Int = R.string.select_all
    @JvmField
    var unselectAll: Int = R.string.unselect_all
    @JvmField
    var selectTitleCount: Int = R.string.select_title_count
    @JvmField
    var imagesVideos: Int = R.string.images_videos
    @JvmField
    var appDirName: Int = R.string.faceu_dir
    @JvmField
    var cropConfirm: Int = R.string.crop_confirm
}
