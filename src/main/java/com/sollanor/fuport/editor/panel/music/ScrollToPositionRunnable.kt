/*
 * Centres item position on screen as position*itemWidth + itemWidth/2 - screenWidth/2, minus the
 * current offset, plus rvLeftPadding. For example, position 2, width 196 and screen 1080 give -50.
 */
package com.sollanor.fuport.editor.panel.music

import com.sollanor.fuport.common.bitmap.ScreenInfo

class ScrollToPositionRunnable(val panel: ChooseMusicPanel, val position: Int) : Runnable {
    override fun run() {
        val musicList = panel.musicList
        val offset = musicList?.computeHorizontalScrollOffset() ?: 0
        val target = position * panel.itemWidth + panel.itemWidth / 2 - ScreenInfo.getScreenWidth() / 2
        musicList?.smoothScrollBy(target - offset + panel.rvLeftPadding, 0)
    }
}
