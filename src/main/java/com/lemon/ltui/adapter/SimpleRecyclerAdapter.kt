/*
 * Backs a RecyclerView with AdapterItem objects. Each item supplies its layout as its view type,
 * binds itself to the inflated view and handles its own clicks. bindHolder and unbindHolder keep
 * three links in step: the holder's boundItem, the item's holder stored through HolderStore, and
 * the boundHolders set. Selection is a single stable item id. Selecting or deselecting notifies
 * only items that a bound holder currently shows, and can scroll the selected item into view when
 * autoScroll is on.
 */
package com.lemon.ltui.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lemon.ltcommon.util.postOnUiThreadOrRun
import com.lemon.ltui.UiApp

class SimpleRecyclerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemSelectionListener {

    init {
        // getItemId takes each id from AdapterItem.itemId, so an item's id must not change while
        // it is in the list.
        setHasStableIds(true)
    }

    private var recyclerView: RecyclerView? = null
    var items: MutableList<AdapterItem> = mutableListOf()
        private set
    /**
     * Holders that currently show an item. Selection changes search this set to find the view for
     * a given id.
     */
    internal val boundHolders: MutableSet<ViewHolder> = mutableSetOf()
    /**
     * -1 means nothing is selected, so an item whose itemId is -1 is never treated as selected by
     * isItemIdSelected.
     */
    private var selectedItemId: Long = -1

    private val inflater: LayoutInflater by lazy {
        LayoutInflater.from(UiApp.application)
    }

    var autoScroll = true

    /**
     * viewType is inflated directly as a layout resource, so getViewType must return a layout id.
     * The listeners read boundItem at click time, so a reused holder forwards clicks to whatever
     * item it shows now.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val convertView = inflater.inflate(viewType, parent, false)
        val holder = ViewHolder(convertView)
        holder.itemView.setOnClickListener { view ->
            val boundItem = holder.boundItem
            if (boundItem != null) {
                boundItem.onItemClick(view)
            }
        }

        holder.itemView.setOnLongClickListener { view ->
            val boundItem = holder.boundItem
            if (boundItem != null) {
                boundItem.onItemLongClick(view)
            }
            // The long click is consumed even while no item is bound.
            return@setOnLongClickListener true
        }

        return holder
    }

    @Suppress("unchecked_cast")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ViewHolder
        bindHolder(viewHolder as ViewHolder, position, listOf())
    }

    @Suppress("unchecked_cast")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        bindHolder(holder as ViewHolder, position, payloads)
    }

    override fun onFailedToRecycleView(holder: RecyclerView.ViewHolder): Boolean {
        val viewHolder = holder as ViewHolder
        val i = viewHolder.adapterPosition
        if (i < 0) return false
        val item = items[i]
        return false
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        unbindHolder(holder as ViewHolder)
    }

    private fun bindHolder(holder: ViewHolder, position: Int, payloads: List<Any>) {
        // Only a Bundle in the first payload counts as saved state; any other payload binds with
        // null.
        val savedState = payloads.getOrNull(0) as? Bundle
        val item = items[position]
        // An item is bound to at most one holder. If it still has an older holder, that holder is
        // unbound first, so the item gets onUnbind before its new onBind.
        val oldHolder = getHolder(item)
        if (oldHolder != null) {
            unbindHolder(oldHolder)
        }

        if (holder.boundItem != null) {
            // There may duplicated binding
            unbindHolder(holder)
        }

        boundHolders.add(holder)
        holder.boundItem = item
        attachHolder(item, holder)
        item.onBind(this, position, holder.itemView, savedState)
        // Comes after onBind, so a selected item gets onSelected for a view it has already set up.
        if (isItemIdSelected(item.itemId)) {
            item.onSelected()
        }
    }

    private fun unbindHolder(holder: ViewHolder) {
        boundHolders.remove(holder)
        // Can be negative, for example when the item has already been removed; onUnbind still
        // receives that value.
        val deletePos = holder.adapterPosition
        val item = holder.boundItem ?: return
        val convertView = holder.itemView

        // Mirrors bindHolder: a selected item is deselected before onUnbind, so the reused view
        // does not keep its selected state.
        if (isItemIdSelected(item.itemId)) {
            item.onDeselected()
        }
        item.onUnbind(deletePos, convertView)

        holder.boundItem = null
        attachHolder(item, null)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        // Out-of-range positions return -1, the same value that means "no selection".
        return items.getOrNull(position)?.itemId ?: -1L
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].getViewType()
    }

    fun getItemAt(adapterPosition: Int): AdapterItem? {
        return items.getOrNull(adapterPosition)
    }

    override fun deselectItem(item: AdapterItem) {
        val id = item.itemId
        if (selectedItemId == id) {
            selectedItemId = -1

            // Only a bound holder whose current position maps to this id is told. If the item is
            // off screen, nothing is called, and a later bind will not select it because the id is
            // already cleared.
            val holder = boundHolders.firstOrNull { holderMatchesId(it, id) }
            holder?.boundItem?.onDeselected()
        }
    }

    override fun selectItem(item: AdapterItem) {
        selectItemId(item.itemId)
    }

    override fun isItemSelected(item: AdapterItem): Boolean {
        return isItemIdSelected(item.itemId)
    }

    private fun isItemIdSelected(id: Long): Boolean {
        return selectedItemId != -1L && selectedItemId == id
    }

    /**
     * Works only with a LinearLayoutManager. Any other manager, or no attached RecyclerView, gives
     * false.
     */
    override fun isPositionVisible(position: Int): Boolean {
        val safeRecyclerView = recyclerView ?: return false
        val manager = safeRecyclerView.layoutManager as? LinearLayoutManager ?: return false
        val firstVisible = manager.findFirstVisibleItemPosition()
        val lastVisible = manager.findLastVisibleItemPosition()
        return firstVisible <= position && lastVisible >= position
    }

    fun selectItemId(id: Long) {
        // Re-selecting the current id skips both callbacks but can still scroll. Both holders are
        // looked up before either callback runs, using the positions at this moment.
        if (selectedItemId != id) {
            val oldSelected = selectedItemId
            selectedItemId = id

            val oldSelectedHolder = boundHolders.firstOrNull { holderMatchesId(it, oldSelected) }
            val newSelectedHolder = boundHolders.firstOrNull { holderMatchesId(it, id) }

            oldSelectedHolder?.boundItem?.onDeselected()
            newSelectedHolder?.boundItem?.onSelected()
        }

        if (autoScroll) {
            scrollToItemId(selectedItemId)
        }
    }

    fun scrollToItemId(id: Long) {
        if (id == -1L) return
        val rv = recyclerView ?: return
        val llm = rv.layoutManager as? LinearLayoutManager ?: return
        // Ids that are not in items leave the scroll position unchanged.
        val (index, _) = items.withIndex().firstOrNull { it.value.itemId == id } ?: return
        // Scroll only when the item is not completely visible
        val first = llm.findFirstCompletelyVisibleItemPosition()
        val last = llm.findLastCompletelyVisibleItemPosition()
        // With positions 3..7 fully visible, index 5 stays in place and index 9 scrolls to 9.
        if (index < first || index > last) {
            llm.scrollToPosition(index)
        }
    }

    fun setItems(newItems: List<AdapterItem>) {
        postOnUiThreadOrRun(0L) {
            val oldSize = items.size
            items.clear()
            items.addAll(newItems)

            // With no attached RecyclerView, the list is replaced without any notification or
            // scrolling.
            if (recyclerView != null) {
                // 5 old and 8 new items report 0..4 changed and 3 inserted at 5. 8 old and 5 new
                // report 0..4 changed and 3 removed at 5. Equal sizes reach the removal call with
                // a count of 0.
                val unchangedSize = Math.min(oldSize, newItems.size)
                if (unchangedSize > 0) {
                    notifyItemRangeChanged(0, unchangedSize)
                }
                if (newItems.size > oldSize) {
                    notifyItemRangeInserted(oldSize, newItems.size - oldSize)
                } else {
                    notifyItemRangeRemoved(newItems.size, oldSize - newItems.size)
                }
                if (autoScroll) {
                    scrollToSelectedItem(this, selectedItemId)
                }
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // The view is stored before scrolling, because scrollToItemId needs its layout manager.
        this.recyclerView = recyclerView
        super.onAttachedToRecyclerView(recyclerView)
        if (autoScroll) {
            scrollToItemId(selectedItemId)
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // While detached, visibility checks return false and scroll requests do nothing.
        this.recyclerView = null
        super.onDetachedFromRecyclerView(recyclerView)
    }

    /**
     * Matches on the item at the holder's current adapter position, not on boundItem. A holder
     * without a valid position never matches.
     */
    internal fun holderMatchesId(holder: ViewHolder, id: Long): Boolean {
        val position = holder.adapterPosition
        if (position < 0) return false
        return items.getOrNull(position)?.itemId == id
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Null while unbound. Only bindHolder and unbindHolder set or clear it.
         */
        var boundItem: AdapterItem? = null
    }

    companion object {
        fun scrollToSelectedItem(e: SimpleRecyclerAdapter, selectedItemId: Long) {
            e.scrollToItemId(selectedItemId)
        }
    }
}
