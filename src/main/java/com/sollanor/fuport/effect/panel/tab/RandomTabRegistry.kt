/*
 * Holds state shared by every RandomTab: the reported column count and registered tabs.
 */
package com.sollanor.fuport.effect.panel.tab

internal object RandomTabRegistry {
    internal var columnCount: Int = 3
    val activeTabs = mutableListOf<RandomTab>()
}
