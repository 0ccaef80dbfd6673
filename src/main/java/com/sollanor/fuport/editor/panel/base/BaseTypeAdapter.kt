/*
 * Shows a list of text labels as selectable rows, highlighting the row at selectedPosition and
 * rebinding every row whenever the list, the selection or a click changes. The caller fills
 * viewTypes with a type code for each position. A click on a row other than the selected one goes
 * to listener. Rows whose code is 5, 6 or 8 report the click but leave the selection where it was.
 * Each bind also sets the row's side margins so the first and last rows keep a gap at the list
 * edges.
 */
package com.sollanor.fuport.editor.panel.base

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sollanor.fuport.editor.R
import com.lemon.ltcommon.extension.roundToInt
import com.lm.components.utils.ClickGuard

class BaseTypeAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items: List<String> = mutableListOf()
    /**
     * Index of the highlighted row; it starts at 0, so the first row is highlighted before any
     * call to setSelectedPosition.
     */
    private var selectedPosition = 0
    /**
     * Keyed by adapter position, not by item, so a position with no entry reads as null and counts
     * as a normal row.
     */
    var viewTypes = HashMap<Int, Int>();
    var listener: OnItemSelectedListener? = null;

    /**
     * Replaces the whole list and rebinds every row; selectedPosition is kept as it is.
     */
    fun setItems(item: List<String>) {
        this.items = item
        notifyDataSetChanged()
    }

    /**
     * Moves the highlight without calling listener.
     */
    fun setSelectedPosition(position: Int) {
        this.selectedPosition = position
        notifyDataSetChanged()
    }

    interface OnItemSelectedListener {
        /**
         * isPremium true means the adapter kept its previous selection.
         */
        fun onItemSelected(position: Int, isPremium: Boolean)
    }

    inner class BaseTypeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var typeTextView: TextView? = null

        init {
            typeTextView = view.findViewById<TextView>(R.id.tvBaseType)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_base_type, parent, false)
        return BaseTypeViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is BaseTypeViewHolder) {
            // types 5, 6 and 8 report the click but keep the current selection
            val isPremium =

                    (viewTypes[position] == 5)
                            || (viewTypes[position] == 6)
                            || (viewTypes[position] == 8);
            holder.typeTextView?.text = items.get(position)
            // The listener captures position and isPremium at bind time; the full rebind after
            // each click refreshes them.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {

                    // Drops a click that ClickGuard reports as too close to the last one, using
                    // the value 300.
                    if (ClickGuard.isFastClick(300)) {
                        return
                    }
                    // Tapping the row that is already selected does nothing. Example: if row 2 is
                    // selected and row 5 has code 6, tapping row 5 calls onItemSelected(5, true)
                    // and row 2 stays highlighted.
                    if (selectedPosition != position) {
                        if (!isPremium) {
                            selectedPosition = position;
                        }
                        listener?.onItemSelected(position, isPremium)
                        // A full rebind repaints both the old and the new highlighted rows.
                        notifyDataSetChanged();
                    }
                }

            })
            if (selectedPosition == position) {

                holder.typeTextView?.setTextColor(Color.parseColor("#ff5a84"))
            } else {

                holder.typeTextView?.setTextColor(Color.parseColor("#99303333"))
            }

            // Every row gets a left margin, and only the last row also gets a right margin. Other
            // rows are set back to 0 because recycled views keep their old layout params.
            val lm = holder?.itemView?.layoutParams as RecyclerView.LayoutParams
            lm.leftMargin = 40.roundToInt()
            if (position == (itemCount - 1)){
                lm.rightMargin = 40.roundToInt();
            }else{
                lm.rightMargin = 0
            }
        }
    }

}
