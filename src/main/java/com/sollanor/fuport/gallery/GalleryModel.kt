/*
 * Tracks the selected folder and item indices over a FolderData. Each getter falls back to an
 * empty value when the data is absent or an index is out of range.
 */
package com.sollanor.fuport.gallery

/**
 * 图库的数据模型，记录当前选中的文件夹和条目
 */
class GalleryModel {
    @JvmField
    var folderData: FolderData? = null
    @JvmField
    var previewListener: Reloadable? = null

    @JvmField
    var folderIndex = -1
    @JvmField
    var itemIndex = -1

    fun getFolderNames(): List<String> {
        // Returns the live list from folderData, so changes made by the caller alter the model.
        return if (folderData != null) folderData!!.folderNames else ArrayList()
    }

    fun getFolderItems(): MutableList<MutableList<MediaData>> {
        return if (folderData != null) folderData!!.folderItems else ArrayList()
    }

    fun getCurrentFolderName(): String {
        val names = getFolderNames()
        // Returns an empty name for folderIndex -1 or any index past the end, for example index 3
        // with 3 names.
        return if (names.isEmpty() || folderIndex < 0 || folderIndex > names.size - 1) "" else names[folderIndex]
    }

    fun getCurrentItems(): MutableList<MediaData> {
        val items = getFolderItems()
        return if (items.isEmpty() || folderIndex < 0 || folderIndex > items.size - 1) ArrayList() else items[folderIndex]
    }

    fun getCurrentItem(): MediaData {
        val items = getCurrentItems()
        // An index out of range yields a placeholder MediaData with a null path and zeroed fields,
        // not null.
        return if (items.isEmpty() || itemIndex < 0 || itemIndex > items.size - 1) MediaData(0, null, 0L, 0L, 0, 0) else items[itemIndex]
    }
}
