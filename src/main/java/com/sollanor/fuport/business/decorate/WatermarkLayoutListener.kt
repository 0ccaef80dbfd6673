/*
 * One-shot layout handler that places the fragment's watermark once views are measured. It stops
 * early if the watermark is already laid out, missing or disabled. Otherwise it loads the selected
 * image from a resource or URL and derives the top margin, side and rotation from cameraRatio and
 * phoneDirection. Picture fragments not entered from publishing reveal the watermark 10 ms later,
 * and waterMarkLaidOut then marks the work done.
 */
package com.sollanor.fuport.business.decorate

import android.view.View
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import com.sollanor.fuport.common.bitmap.ScreenInfo
import com.sollanor.fuport.common.utlis.AppConfig
import com.sollanor.fuport.common.utlis.WatermarkInfo
import com.sollanor.fuport.core.camera.view.CameraBgView
import com.sollanor.fuport.facade.R

internal class WatermarkLayoutListener (val outer: BaseDecorateFragment) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        if (outer.context == null) {
            return
        } else {
            // The listener unregisters on the first call that has a context, so later layout
            // passes skip it. Without a context it stays registered and runs again on the next
            // pass.
            if (outer.rootLayout2.viewTreeObserver.isAlive) {
                outer.rootLayout2.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        }
        if (outer.waterMarkLaidOut) {
            return
        }
        if (outer.waterMarkView == null) {
            return
        }
        // When watermarks are disabled the view is hidden and waterMarkLaidOut stays false.
        if (!AppConfig.watermarkEnabled) {
            outer.waterMarkView!!.visibility = View.GONE
            return
        }

        // 设置水印
        val mark: WatermarkInfo = AppConfig.watermarkInfos[AppConfig.selectedWatermarkId]!!
        // The selected id must have an entry in watermarkInfos; otherwise the !! above throws.
        if (mark.localRes) {
            outer.waterMarkView!!.setImageResource(mark.markRes)
        } else {
            outer.loadWatermarkUrl(mark.markUrl)
        }

        // The top margin starts at the cached screen height. The camera height is width*4/3 for
        // ratio 1, width for ratio 2, and width*16/9 for ratio 3 unless the special 9:16 surface
        // height applies. Any other ratio uses the full screen height; for example, 1080 px wide
        // at ratio 1 gives 1440.
        val blankHeight: Int = ScreenInfo.cachedHeight
        // 摄像头部分的高度
        val decorateCameraHeight: Int = when (outer.cameraRatio) {
            1 -> {
                // 3:4
                ScreenInfo.getDisplayMetrics().widthPixels * 4 / 3
            }
            2 -> {
                // 1:1
                ScreenInfo.getDisplayMetrics().widthPixels
            }
            3 -> {
                // 9:16
                if (CameraBgView.getIsSpecialSurfaceViewFlagWith9To16()) {
                    CameraBgView.getSpecialSurfaceViewHeightWith9To16()
                } else {
                    ScreenInfo.getDisplayMetrics().widthPixels * 16 / 9
                }
            }
            else -> {
                ScreenInfo.getDisplayMetrics().heightPixels
            }
        }
        // 水印底部距离
        val watermarkBottomMargin: Int = outer.resources
            .getDimension(R.dimen.decorate_fake_water_mark_bottom_margin).toInt()
        // The measured height is only valid after measurement, which a global-layout callback
        // follows.
        val waterHeight: Int = outer.waterMarkView!!.measuredHeight
        val lp: RelativeLayout.LayoutParams = outer.waterMarkView!!.layoutParams as RelativeLayout.LayoutParams
        lp.topMargin = blankHeight
        var rotation: Int = 0
        // Directions 1 and 2 sit at the bottom of the camera area, e.g. 0 + 1440 - 60 - 30 = 1350.
        // Directions 0 and 3 stay near the top. Directions 2 and 3 align to the right edge.
        // Rotations are -270, 0, -90 and -180 degrees; any other direction keeps rotation 0 and
        // the starting margin.
        when (outer.phoneDirection) {
            0 -> {
                lp.topMargin += 0
                lp.leftMargin = watermarkBottomMargin
                rotation = -270
            }
            1 -> {
                lp.topMargin += decorateCameraHeight - waterHeight - watermarkBottomMargin
                lp.leftMargin = 0
            }
            2 -> {
                lp.topMargin += decorateCameraHeight - waterHeight - watermarkBottomMargin
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                lp.rightMargin = watermarkBottomMargin
                rotation = -90
            }
            3 -> {
                lp.topMargin += watermarkBottomMargin
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                lp.rightMargin = 0
                rotation = -180
            }
        }
        outer.waterMarkView!!.layoutParams = lp
        outer.waterMarkView!!.rotation = rotation.toFloat()
        // Only a FragmentDecoratePicture not entered from publishing reveals the watermark after
        // 10 ms; other cases leave its visibility as it was.
        if (outer is FragmentDecoratePicture && !outer.isPublishEnter) {
            outer.mUiHandler.postDelayed(WatermarkShowRunnable(this), 10L)
        }
        outer.waterMarkLaidOut = true
    }

}
