/*
 * Queries MediaStore for images and videos through the Activity's LoaderManager and hands the
 * merged results to callbacks. Each public method runs the image query first, then the video query
 * inside its callback, then merges both lists and sorts them newest first by time. loadImages
 * delivers only the newest item. loadImagesPaged also groups the items into a FolderData by parent
 * directory. Images use loader id 0 and videos use id 1, and each loader is destroyed just before
 * its results are handed on.
 */
package com.sollanor.fuport.gallery

import android.Manifest
import android.app.Activity
import android.app.LoaderManager
import android.content.Context
import android.content.CursorLoader
import android.content.Loader
import android.content.pm.PackageManager
import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import com.lm.components.thread.ThreadUtils
import com.lm.components.thread.thread.TaskType
import java.io.File

object MediaLoader {

    /**
     * Passes mask 15 to both queries, so every image kind and video is loaded. The function
     * receives null when nothing is found or storage permission is missing.
     */
    fun loadImages(activity: Activity, function: (MediaData?) -> Unit) {
        queryImages(activity, 15, "date_added DESC") { imageList ->
            queryVideos(activity, 15, "date_added DESC") { videoList ->
                videoList.addAll(imageList)
                // The comparator puts a larger time first. Equal times keep their merged order,
                // because sortWith is stable, so videos come before images.
                videoList.sortWith { o1, o2 -> if (o2.time < o1.time) -1 else (if (o2.time == o1.time) 0 else 1) }
                if (videoList.isNotEmpty()) function(videoList[0]) else function(null)
            }
        }
    }

    /**
     * mediaType goes into the queries as their type mask, so its low four bits pick the media
     * kinds. For example, 15 loads everything and 8 loads only videos.
     */
    fun loadImagesPaged(activity: Activity, mediaType: Int, function: (List<MediaData>, FolderData) -> Unit) {
        queryImages(activity, mediaType, "date_added DESC") { imageList ->
            queryVideos(activity, mediaType, "date_added DESC") { videoList ->
                videoList.addAll(imageList)
                videoList.sortWith { o1, o2 -> if (o2.time < o1.time) -1 else (if (o2.time == o1.time) 0 else 1) }
                // Only when a search filter is set does a second fixed folder exist at index 1.
                val needFilter = FilterHolder.searchFilter != null
                val folderData = FolderData()
                val finalFolders: MutableList<String> = folderData.folderNames
                // Index 0 is the all-items folder, which receives every kept item.
                finalFolders.add(activity.resources.getString(ResourceIds.imagesVideos))
                folderData.folderItems.add(ArrayList())
                // 占位，使下标与 folderItems 对齐
                val folders = ArrayList<String>()
                // folders holds absolute paths parallel to folderItems. The "#" entries fill the
                // fixed slots, so a real path never matches them. For example, with a filter set,
                // the first item from a camera directory gets index -1 and is appended at position
                // 2 in both lists.
                folders.add("#")
                if (needFilter) {
                    finalFolders.add(activity.resources.getString(ResourceIds.appDirName))
                    folderData.folderItems.add(ArrayList())
                    folders.add("#")
                }
                for (data in videoList) {
                    // Items with an empty path, a missing file or a missing parent directory are
                    // left out of every folder. They still remain in videoList.
                    if (!TextUtils.isEmpty(data.path)) {
                        val file = File(data.path)
                        if (file.exists()) {
                            val parentFile = file.parentFile ?: continue
                            if (parentFile.exists()) {
                                val parentName = parentFile.absolutePath
                                val index = folders.indexOf(parentName)
                                // A filter match goes to folder 1 and also, below, to its own
                                // directory folder and to folder 0.
                                if (needFilter && FilterHolder.searchFilter!!.invoke(file.name)) folderData.folderItems[1].add(data)
                                // The absolute path is the lookup key while the short directory
                                // name is the label, so two directories with the same name stay
                                // separate folders.
                                if (index < 0) {
                                    val items: MutableList<MediaData> = ArrayList()
                                    items.add(data)
                                    folderData.folderItems.add(items)
                                    finalFolders.add(parentFile.name)
                                    folders.add(parentName)
                                } else {
                                    folderData.folderItems[index].add(data)
                                }
                                folderData.folderItems[0].add(data)
                            }
                        }
                    }
                }
                // An empty filter folder is removed, which shifts every later folder down by one
                // in both names and items.
                if (needFilter && folderData.folderItems[1].size == 0) {
                    finalFolders.removeAt(1)
                    folderData.folderItems.removeAt(1)
                }
                // Reports the size of the merged list, which includes items left out of the
                // folders.
                CallbackHolder.pageListener?.invoke(videoList.size)
                function(videoList, folderData)
            }
        }
    }

    /**
     * limit is the media-type mask, not a row count; it is passed on to ImageLoaderCallbacks.
     */
    private fun queryImages(activity: Activity, limit: Int, sortOption: String,
                            callback: (MutableList<MediaData>) -> Unit) {
        val context = activity.applicationContext
        // Without both grants the callback gets an empty list at once, so the chained video query
        // still runs.
        if (!hasStoragePermission(context)) {
            callback(ArrayList())
            return
        }
        // 1: jpg，2: png，4: gif
        if ((limit and 7) == 0) {
            // A mask with none of bits 1, 2 or 4 set, for example 8, skips the image query.
            callback(ArrayList())
            return
        }
        val columns = arrayOf(MediaStore.Files.FileColumns.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT)
        val args = Bundle()
        // onLoadFinished destroys loader 0 after reading, so a later call starts a new loader
        // instead of reusing this one.
        activity.loaderManager
                .initLoader(0, args, ImageLoaderCallbacks(limit, activity, columns, sortOption, callback))
    }

    private fun queryVideos(activity: Activity, limit: Int,
                            sortOption: String, callback: (MutableList<MediaData>) -> Unit) {
        if (!hasStoragePermission(activity)) {
            callback(ArrayList())
            return
        }
        // 8: 视频
        if ((limit and 8) == 0) {
            // A mask without bit 8, for example 7, skips the video query and yields an empty list.
            callback(ArrayList())
            return
        }
        val columns = arrayOf(MediaStore.Files.FileColumns.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Video.Media.DURATION,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT)
        val args = Bundle()
        // The video query always uses id 1 and has no MIME filter; the mask only decides whether
        // it runs.
        activity.loaderManager.initLoader(1, args,
                VideoLoaderCallbacks(activity, columns, sortOption, callback))
    }

    /**
     * Both read and write storage must be granted; if either is missing, both queries return empty
     * lists.
     */
    private fun hasStoragePermission(context: Context): Boolean {
        val packageName = context.applicationContext.packageName
        val packageManager = context.applicationContext.packageManager
        val readStorage = packageManager.checkPermission(
            Manifest.permission.READ_EXTERNAL_STORAGE, packageName)
        val writeStorage = packageManager.checkPermission(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, packageName)
        return readStorage == PackageManager.PERMISSION_GRANTED && writeStorage == PackageManager.PERMISSION_GRANTED
    }

    class ImageLoaderCallbacks internal constructor(private val mediaType: Int, private val activity: Activity,
                                       private val columns: Array<String>, private val sortOption: String,
                                       private val callback: (MutableList<MediaData>) -> Unit) : LoaderManager.LoaderCallbacks<Cursor> {

        override fun onCreateLoader(i: Int, bundle: Bundle): Loader<Cursor> {
            val filters = ArrayList<String>()
            // The first two selection arguments are the size bounds in bytes: above 51200 and
            // below 16,000,000.
            filters.add("51200") // 50k
            filters.add(Integer.toString(16 * 1000 * 1000)) // 16M
            // Each set bit adds its MIME types: bit 1 adds jpeg and jpg, bit 2 adds png, and bit 4
            // adds gif.
            if ((mediaType and 1) != 0) {
                filters.add("image/jpeg")
                filters.add("image/jpg")
            }
            if ((mediaType and 2) != 0) {
                filters.add("image/png")
            }
            if ((mediaType and 4) != 0) {
                filters.add("image/gif")
            }
            var mimeType = ""
            for (index in 0 until filters.size - 1) mimeType += MediaStore.Files.FileColumns.MIME_TYPE + "=? or "
            mimeType += MediaStore.Files.FileColumns.MIME_TYPE + "=?"
            return CursorLoader(activity.applicationContext, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    columns, MediaStore.Images.Media.SIZE + ">? and " +
                    MediaStore.Images.Media.SIZE + "<?  and " + "(" + mimeType + ")", filters.toTypedArray(),
                    sortOption)
        }

        override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
            // The cursor is read on an IO thread. The result is then posted to the main handler,
            // where the loader is destroyed and the callback is invoked.
            ThreadUtils.execute({
                val dataArrayList: MutableList<MediaData> = ArrayList()
                if (cursor != null && !cursor.isClosed) {
                    try {
                        while (cursor.moveToNext()) {
                            val filePath = cursor.getString(
                                cursor.getColumnIndex(MediaStore.Images.Media.DATA))
                            // Rows whose file no longer exists on disk are skipped.
                            if (!File(filePath).exists()) continue
                            val time = cursor.getLong(
                                cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED))
                            val fileSize = cursor.getLong(
                                cursor.getColumnIndex(MediaStore.Images.Media.SIZE))
                            val width = cursor.getInt(
                                cursor.getColumnIndex(MediaStore.Images.Media.WIDTH))
                            val height = cursor.getInt(
                                cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT))
                            // Type 0 marks images; the video path uses 1.
                            dataArrayList.add(MediaData(
                                0, filePath, time, fileSize, width, height))
                        }
                    } catch (error: Throwable) {
                    } finally {
                        // The cursor is closed even when reading throws. Any rows read before the
                        // error are still delivered.
                        cursor.close()
                    }
                }
                ThreadUtils.getMainHandler().post {
                    activity.loaderManager.destroyLoader(0)
                    callback(dataArrayList)
                }
            }, "MediaDataLoader-onLoadFinished", TaskType.IO)
        }

        override fun onLoaderReset(loader: Loader<Cursor>) {}
    }

    class VideoLoaderCallbacks internal constructor(private val activity: Activity,
                                       private val columns: Array<String>, private val sortOption: String,
                                       private val callback: (MutableList<MediaData>) -> Unit) : LoaderManager.LoaderCallbacks<Cursor> {

        override fun onCreateLoader(i: Int, bundle: Bundle): Loader<Cursor> {
            // Videos are filtered only by a minimum size of 51200 bytes, with no upper bound.
            return CursorLoader(activity, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    columns, MediaStore.Images.Media.SIZE + " > ?", arrayOf("51200"),
                    sortOption)
        }

        override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
            val dataArrayList: MutableList<MediaData> = ArrayList()
            if (cursor != null && !cursor.isClosed) {
                // Rows are read in the callback itself, with no hop to another thread, and files
                // missing on disk are kept.
                while (cursor.moveToNext()) {
                    val filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
                    val time = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED))
                    val fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE))
                    val duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION))
                    val width = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH))
                    val height = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT))
                    val data = MediaData(
                        1, filePath, time, fileSize, width, height)
                    // The duration comes from the DURATION column and is set on the item after it
                    // is built.
                    data.duration = duration
                    dataArrayList.add(data)
                }
                cursor.close()
            }
            // The loader is destroyed before the callback, so the callback's work runs with loader
            // 1 already gone.
            activity.loaderManager.destroyLoader(1)
            callback(dataArrayList)
        }

        override fun onLoaderReset(loader: Loader<Cursor>) {}
    }
}
