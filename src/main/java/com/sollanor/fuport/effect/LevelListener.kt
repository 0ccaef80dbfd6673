/*
 * Callbacks reporting selection, change and removal of an index.
 */
package com.sollanor.fuport.effect

interface LevelListener {
    fun onIndexSelected(index: Int)

    fun onIndexChanged(index: Int)

    fun onIndexRemoved(index: Int)
}
