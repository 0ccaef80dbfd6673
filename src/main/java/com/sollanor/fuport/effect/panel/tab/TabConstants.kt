/*
 * Tab view type codes; TYPE_SCENE marks the tabs that get hot-sticker decoration.
 */
package com.sollanor.fuport.effect.panel.tab

object TabConstants {


    const val TYPE_SCENE      = 1
}
