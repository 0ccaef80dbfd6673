package com.sollanor.fuport.effect.panel.ui

/** Effect panel state shared by the panel controller and its items. */
object PanelConstants {
    /** The sticker tab selected when the panel is told to start over: none (-1, as a new view's tabId). */
    @JvmField
    var defaultStickerTabId = -1L

    /** While true, showing the panel stops before it sets up its extra panels. */
    @JvmField
    var extraPanelEnabled = false

    /** Set once the operation item has been clicked. */
    @JvmField
    var operationItemClicked = false
}
