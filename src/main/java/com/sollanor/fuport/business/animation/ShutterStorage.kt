/*
 * Supplies the fixed locations that ShutterManager reads: the biz_shutter folder in the app's
 * files directory, the private BIZ_SHUTTER_RES preferences holding the config keys, and the table
 * linking each bundled raw animation to its file name inside a version folder. All values are
 * computed once, on first access, and need FuCore's context to be available by then.
 */
package com.sollanor.fuport.business.animation

import android.content.Context
import android.content.SharedPreferences
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.facade.R
import java.util.concurrent.locks.ReentrantLock

/**
 * 快门动画资源存储
 */
object ShutterStorage {

    private val lock = ReentrantLock()

    /**
     * Each version's files sit in a subfolder named by its number, for example
     * biz_shutter/3/take_pic.json.
     */
    internal val shutterDir: String = FuCore.getContext().filesDir.absolutePath + "/biz_shutter"
    internal val prefs: SharedPreferences = FuCore.getContext().getSharedPreferences("BIZ_SHUTTER_RES", Context.MODE_PRIVATE)

    /**
     * Keys are raw resource ids and values are file names inside a version folder. Several names
     * differ from the resource name, for example R.raw.camera maps to take_pic.json, so downloaded
     * files are found only through this table.
     */
    internal val resourceNames: Map<Int, String> = mapOf(

        R.raw.video_to_gif to "video_to_gif.json",
        R.raw.autosave_full to "autosave_full.json",
        R.raw.autosave to "autosave.json",
        R.raw.button_scale to "button_scale.json",
        R.raw.camera_to_gif_full to "camera_to_gif_full.json",
        R.raw.camera_to_gif to "camera_to_gif.json",
        R.raw.camera_to_video_full to "camera_to_video_full.json",
        R.raw.camera_to_video to "camera_to_video.json",

        R.raw.still to "enter_pic_edit_still.json",
        R.raw.enter_pic_edit to "enter_pic_edit.json",
        R.raw.gif_stop to "gif_stop.json",
        R.raw.load_in_1 to "load_in_1.json",
        R.raw.load_loop to "load_loop.json",
        R.raw.save_failed to "save_failed.json",
        R.raw.save_pic to "save_pic.json",
        R.raw.save_success_1 to "save_success.json",
        R.raw.save_success_2 to "success_dismiss.json",
        R.raw.gif to "take_gif.json",
        R.raw.camera to "take_pic.json",
        R.raw.camera_full to "take_pic_full.json",
        R.raw.x_camera to "take_pic_2.json",
        R.raw.x_camera_full to "take_pic_full_2.json",
        R.raw.video_pause to "take_video_pause.json",
        R.raw.video to "take_video.json"
    )

}
