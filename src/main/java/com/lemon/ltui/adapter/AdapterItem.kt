/*
 * Describes an item that binds itself to a recycled view and reacts to selection, deselection and
 * clicks on that view.
 */
package com.lemon.ltui.adapter

import android.os.Bundle
import android.view.View

interface AdapterItem {
    val itemId: Long

    fun getViewType(): Int

    fun onBind(selectionListener: ItemSelectionListener, position: Int, convertView: View, savedState: Bundle?)

    fun onUnbind(position: Int, convertView: View)

    fun onSelected()

    fun onDeselected()

    fun onItemClick(view: View)

    fun onItemLongClick(view: View)
}
