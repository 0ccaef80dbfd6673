/*
 * Sets the spacing of each tab item in a RecyclerView: the shared insets plus the item's own
 * padding. Any item that is not selectable is also forced to a fixed width.
 */
package com.sollanor.fuport.effect.panel.tab

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sollanor.fuport.effect.panel.item.PanelItem
import com.lemon.ltui.adapter.SimpleRecyclerAdapter

class TabItemDecoration(
    private val adapter: SimpleRecyclerAdapter,
    private val itemWidth: Int,
    private val insets: Rect
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val adapterPosition = parent.getChildAdapterPosition(view)
        val item = adapter.getItemAt(adapterPosition) as? PanelItem

        // Positions that are not a PanelItem count as not selectable and get itemWidth with only
        // the base insets. Insets left 4 plus item padding left 2 give outRect.left 6.
        if (item?.selectable != true) {
            view.layoutParams.width = itemWidth
        }

        outRect.top = insets.top + (item?.padding?.top ?: 0)
        outRect.bottom = insets.bottom + (item?.padding?.bottom ?: 0)
        outRect.left = insets.left + (item?.padding?.left ?: 0)
        outRect.right = insets.right + (item?.padding?.right ?: 0)
    }
}
