/*
 * Gathers shared gallery helpers: running tasks, converting dp to pixels, reading the screen size,
 * rebroadcasting scan results, and pausing or resuming the Fresco image pipeline. Tasks go through
 * execute, which forwards to whatever executor currently holds. By default that executor is backed
 * by a ThreadUtils thread pool that is created lazily. Screen width is cached after the first
 * read, while screen height is read fresh on each call.
 */
package com.sollanor.fuport.gallery

import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.view.WindowManager
import com.facebook.drawee.backends.pipeline.Fresco
import com.lm.components.thread.ThreadUtils
import com.lm.components.thread.thread.TaskType
import java.util.concurrent.ThreadPoolExecutor

object GalleryExecutors {

    /**
     * Created on first use, so no pool is fetched until a task is run or removed through the
     * default executor.
     */
    private val defaultExecutor: ThreadPoolExecutor by lazy {
        ThreadUtils.getExecutor(TaskType.NORMAL)
    }

    private var cachedScreenWidth = 0
    @JvmField
    var pendingCount = 0


    interface TaskExecutor {
        fun execute(task: Runnable)
        fun removeTask(task: Runnable?)
    }

    // 可替换的任务执行器，默认交给 defaultExecutor
    @JvmField
    var executor: TaskExecutor = object : TaskExecutor {
        override fun removeTask(task: Runnable?) {
            defaultExecutor.remove(task)
        }

        override fun execute(task: Runnable) {
            defaultExecutor.execute(task)
        }

    }


    @JvmStatic
    fun execute(task: Runnable) {
        executor.execute(task)
    }

    /**
     * dp 转换为 px
     */
    @JvmStatic
    fun dpToPx(context: Context, pixel: Int): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (pixel * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * 获取屏幕宽度
     */
    @JvmStatic
    fun getScreenWidth(context: Context): Int {
        // After the first successful read, the cached width is returned on every later call, even
        // if the display rotates.
        if (cachedScreenWidth > 0) {
            return cachedScreenWidth
        }
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val p = Point()
        // getRealSize exists from API 17; older devices fall back to getSize, which reports the
        // size without system decorations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.defaultDisplay.getRealSize(p)
        } else {
            wm.defaultDisplay.getSize(p)
        }
        cachedScreenWidth = p.x
        return p.x
    }

    @JvmStatic
    fun getScreenHeight(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val p = Point()
        // Unlike getScreenWidth, this calls getRealSize with no version check and caches nothing.
        wm.defaultDisplay.getRealSize(p)
        return p.y
    }

    /**
     * media scan 重扫描
     */
    class MediaScanListener(private val context: Context) : MediaScannerConnection.OnScanCompletedListener {
        override fun onScanCompleted(path: String?, uri: Uri?) {
            // Rebroadcasts the scanned file's URI as a media-scan request.
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            intent.data = uri
            context.sendBroadcast(intent)
        }
    }

    @JvmStatic
    fun pauseFresco() {
        // Any Throwable is swallowed, so a pipeline failure never reaches the caller.
        try {
            Fresco.getImagePipeline().pause()
        } catch (error: Throwable) {
        }
    }

    @JvmStatic
    fun resumeFresco() {
        try {
            Fresco.getImagePipeline().resume()
        } catch (error: Throwable) {
        }
    }
}

/**
 * dp 转换为 px
 */
fun Context.dpToPx(dp: Int): Int = GalleryExecutors.dpToPx(this, dp)
