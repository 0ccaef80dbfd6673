/*
 * Base for panel rows. It keeps the adapter and view references, which are set in onBind and
 * cleared in onUnbind. It also holds layout hints such as padding and span size, and supplies
 * empty click and selection handlers. Subclasses that override bind or unbind must call super, so
 * that these references stay valid only while the row is bound.
 */
package com.sollanor.fuport.effect.panel.item

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.annotation.CallSuper
import com.lemon.ltui.adapter.AdapterItem
import com.lemon.ltui.adapter.ItemSelectionListener

abstract class PanelItem : AdapterItem {

    /**
     * Non-null only between onBind and onUnbind.
     */
    var adapter: ItemSelectionListener? = null
    var selectable: Boolean = false
    var itemView: View? = null
    var padding: Rect = Rect(0, 0, 0, 0)
    var spanSize: Int = 1

    @CallSuper
    override fun onBind(
        selectionListener: ItemSelectionListener,
        position: Int,
        view: View,
        bundle: Bundle?
    ) {
        this.adapter = selectionListener
        this.itemView = view
    }

    @CallSuper
    override fun onUnbind(position: Int, view: View) {
        itemView = null
        adapter = null
    }

    override fun onItemClick(view: View) {
    }

    override fun onItemLongClick(view: View) {
    }

    /**
     * Returns false while unbound, because there is no adapter to ask.
     */
    fun isSelected(): Boolean {
        return adapter?.isItemSelected(this) ?: false
    }

    override fun onSelected() {
    }

    override fun onDeselected() {
    }
}
