/*
 * Lets bound items query and change the single selection and check row visibility.
 */
package com.lemon.ltui.adapter

interface ItemSelectionListener {
    fun deselectItem(item: AdapterItem)

    fun selectItem(item: AdapterItem)

    fun isItemSelected(item: AdapterItem): Boolean

    fun isPositionVisible(position: Int): Boolean
}
