/*
 * Holds two parallel lists: folder display names and, at the same index, that folder's media
 * items.
 */
package com.sollanor.fuport.gallery

class FolderData {

    internal val folderNames: MutableList<String> = ArrayList()
    internal val folderItems: MutableList<MutableList<MediaData>> = ArrayList()

}
