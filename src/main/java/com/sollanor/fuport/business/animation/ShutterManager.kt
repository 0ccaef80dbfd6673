/*
 * Picks, once per process, whether a downloaded and time-limited set of shutter animations
 * replaces the bundled raw ones, then serves Lottie compositions and progress-bar colours from
 * whichever set is active. The init block reads the stored config from ShutterStorage.prefs. It
 * sets activeVersion only when the config is complete, downloadStatus is 2, status is 1 and the
 * current time lies inside the window. It also posts a background cleanup of old version folders.
 * loadAnimation, isDefaultStyle and getProgressColors all branch on activeVersion together with
 * imageMode, so setting imageMode to false returns everything to bundled resources without
 * touching the stored config.
 */
package com.sollanor.fuport.business.animation

import android.content.res.Resources
import android.graphics.Color
import androidx.annotation.RawRes
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieListener
import com.airbnb.lottie.LottieTask
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.datareport.manager.StatsReporter
import com.lm.components.thread.ThreadUtils
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.nio.charset.Charset

/**
 * 快门动画资源管理类 for 商业化
 */
object ShutterManager {

    /**
     * Fallback pair of progress colours, returned whenever no downloaded version is in use or
     * params.txt cannot supply at least two colours.
     */
    private val defaultColors = intArrayOf(Color.parseColor("#FFff5a84"), Color.parseColor("#FF7FF9C0"))

    /* are we load animations from raw resources or from files */
    var imageMode = true

    /**
     * Name of the version folder under shutterDir to read from; 0 means none, and only the init
     * block below ever sets it.
     */
    private var activeVersion = 0
    private var currentTask: LottieTask<LottieComposition>? = null

    init {
        val version = ShutterStorage.prefs.getInt("ad_version", 0)
        val status = ShutterStorage.prefs.getInt("ad_status", 0)
        val begin = ShutterStorage.prefs.getLong("ad_begin", 0)
        val end = ShutterStorage.prefs.getLong("ad_end", 0)
        val resource = ShutterStorage.prefs.getString("ad_resource", "")
        val downloadStatus = ShutterStorage.prefs.getInt("download_status", 0)
        // A missing resource string becomes empty, which the validity check below then rejects.
        val config = ShutterConfig(version, status, begin, end, resource ?: "", downloadStatus)
        // note: 如果尚未有版本就不进行任何操作
        if (config.version != 0) {
            // note：配置有效并且下载状态为 2
            if (config.status != 0 && config.beginTime != 0L && config.endTime != 0L && config.endTime > config.beginTime
                    && config.resourceUrl != "" && config.downloadStatus == 2) {
                // The stored times are compared in seconds, hence the division; with begin 100 and
                // end 200 the range accepts 100 through 199, so the end second itself is excluded.
                val currentTime = System.currentTimeMillis() / 1000
                // note: 资源能够使用
                if (currentTime in config.beginTime..(config.endTime - 1) && config.status == 1) {
                    activeVersion = config.version
                    StatsReporter.reportEventCompat("show_shoot_button_resource", mapOf(
                            "ad_version" to config.version.toString(),
                            "ad_status" to config.status.toString(),
                            "ad_begin" to config.beginTime.toString(),
                            "ad_end" to config.endTime.toString(),
                            "ad_resource" to config.resourceUrl
                    ))
                }
            }
        }
        // Runs off the caller's thread and deletes every entry under shutterDir except the folder
        // named after the stored version, which is kept even when that version was not activated.
        ThreadUtils.post({
            // note：删除多余动画资源
            val dir = File(ShutterStorage.shutterDir)
            if (dir.exists() && dir.isDirectory) {
                val toDelete = dir.listFiles()
                        .filterNot { it.name == config.version.toString() }
                deleteFiles(toDelete)
            }
        }, "remove")
    }

    /**
     * Prefers the downloaded file mapped from resId and falls back to the raw resource when no
     * version is active, imageMode is off, or the file is absent. Results arrive asynchronously
     * through the listener. If neither stream opens, the callback is never called.
     */
    @Synchronized fun loadAnimation(@RawRes resId: Int, callback: ShutterCallback) {
        var stream: InputStream? = null
        if (activeVersion > 0 && imageMode) {
            // Resource ids absent from ShutterStorage.resourceNames yield null here, so they
            // always load from raw resources.
            stream = ShutterStorage.resourceNames[resId]?.let {
                File("${ShutterStorage.shutterDir}/$activeVersion/$it")
            }?.takeIf { it.run { exists() && isFile } }?.run {
                // note: try load from files
                FileInputStream(this)
            }
        }

        // try load raw resources
        stream = stream ?: openRawStream(resId)

        stream?.let {
            currentTask?.run {
                currentTask = null
            }
            // 底库按 key 缓存动画, 所以在这里用不同的 key 区分 im 和非 im 两种情况
            LottieCompositionFactory.fromJsonInputStream(it, "$resId${if (imageMode) "" else "_im"}")
                    .addListener(ShutterLoadListener<LottieComposition>(resId, callback))
        }
    }

    /**
     * Adapts LottieListener to ShutterCallback by passing each successful composition straight to
     * the caller.
     */
    private class ShutterLoadListener<T>(
            private val resId: Int,
            private val callback: ShutterCallback
    ) : LottieListener<LottieComposition> {
        override fun onResult(result: LottieComposition) {
            callback.onLoaded(result)
        }
    }

    /**
     * Because a missing resource gives null instead of an exception, loadAnimation simply does
     * nothing for an unknown id.
     */
    private fun openRawStream(@RawRes resId: Int): InputStream? {
        var stream: InputStream? = null
        try {
            stream = FuCore.getContext().resources.openRawResource(resId)
        } catch (e: Resources.NotFoundException) {
            // 资源不存在时返回 null
        }
        return stream
    }

    /** No commercial shutter is in use: the animations and colours come from the app's own resources. */
    @JvmStatic fun isDefaultStyle(): Boolean = activeVersion <= 0 || !imageMode

    /**
     * params.txt must hold a JSON object whose "progress_colors" array contains strings. Each
     * string is trimmed and gets a leading '#' if it lacks one, so "ff5a84" becomes "#ff5a84". A
     * missing file, any parse error, or fewer than two entries yields defaultColors.
     */
    @JvmStatic fun getProgressColors(): IntArray = if (activeVersion <= 0 || !imageMode) {
        defaultColors
    } else {
        File("${ShutterStorage.shutterDir}/$activeVersion/params.txt").takeIf {
            it.run { exists() && isFile }
        }?.let {
            try {
                (JSONObject(String(FileInputStream(it).readBytes(), Charset.defaultCharset()))
                        .get("progress_colors") as JSONArray).run {
                            (0 until length()).map { index ->
                                val value = get(index) as String
                                Color.parseColor(if (value.trim().startsWith("#")) value.trim() else "#${value.trim()}")
                            }
                        }.toIntArray()
            } catch (e: Exception) {
                null
            }
        }?.takeIf {
            // result has at least 2 colors
            it.count() >= 2
        } ?: defaultColors
    }

    /**
     * Directories are removed with all their contents and plain files are deleted singly. Results
     * are not checked, so an entry that fails to delete stays in place.
     */
    fun deleteFiles(list: List<File>) {
        list.forEach {
            if (it.isDirectory) {
                it.deleteRecursively()
            } else {
                it.delete()
            }
        }
    }
}
