/*
 * Gives a view an oval outline spanning its full width and height, a circle on a square view, and
 * leaves the outline untouched when either argument is null.
 */
package com.sollanor.fuport.business.mainpage

import android.graphics.Outline
import android.os.Build
import android.view.View
import android.view.ViewOutlineProvider
import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class CircleOutlineProvider : ViewOutlineProvider() {
    override fun getOutline(view: View?, outline: Outline?) {
        if (view == null) {
            return
        }
        if (outline == null) {
            return
        }
        outline.setOval(0, 0, view.width, view.height)
    }

}
