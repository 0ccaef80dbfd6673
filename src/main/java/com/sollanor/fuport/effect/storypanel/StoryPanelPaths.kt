/*
 * Resolves the template directory once, on first access: the app's private "template" dir when
 * internal storage is set, else one under APP_DIR.
 */
package com.sollanor.fuport.effect.storypanel

import android.content.Context
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.contants.Constants
import com.lemon.ltcommon.extension.ensureDirectory

object StoryPanelPaths {

    val effectDir by lazy {
        val path: String = if (Constants.USE_INTERNAL_STORAGE) {
            FuCore.getContext().getDir("template", Context.MODE_PRIVATE).absolutePath
        } else {
            "${Constants.APP_DIR}/template"
        }
        path.ensureDirectory()
        path
    }
}
