/*
 * Shows nine fixed image adjustment entries in a RecyclerView and reports taps to an
 * ItemSelectListener. A tap stores its position in the shared selectedPosition, redraws every row
 * so only that row is tinted, then calls the listener. setItemSelected separately flips the
 * selected flag of entries by type id, which only toggles the background marker.
 */
package com.sollanor.fuport.editor.panel.edit

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.sollanor.fuport.editor.R
import com.lemon.ltcommon.extension.roundToInt

class EditAdapter(private val context: Context, private val listener: ItemSelectListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object{
        /**
         * Lives in the companion, so it is shared by every adapter instance; -1 means no row is
         * tinted.
         */
        var selectedPosition = -1
    }
    val items = ArrayList<EditItem>()
    private var viewType = 1
    var normalColor  = ContextCompat.getColor(context, R.color.common_black)

    init {
        // Reset here so a freshly built adapter starts untinted; this also clears the tint of any
        // other live instance.
        selectedPosition  = -1
        // The first argument is the property type id passed on to the image editing core
        items.add(EditItem(1,
            R.drawable.panel_ic_brightness_b,
            R.string.str_brightness,
            "亮度",
            -50,
            50
        ))
        items.add(EditItem(2,
            R.drawable.panel_ic_contrast_b,
            R.string.str_contrast,
            "对比度",
            -50,
            50
        ))
        items.add(EditItem(3,
            R.drawable.panel_ic_saturation_b,
            R.string.str_saturation,
            "饱和度",
            -50,
            50
        ))
        // List order is not type order: position 3 holds type 9, so callers must use item.type,
        // not the index, when talking to the engine.
        items.add(EditItem(9,
            R.drawable.panel_ic_sharpen_b,
            R.string.str_sharp,
            "锐化",
            0,
            100
        ))
        items.add(EditItem(6,
            R.drawable.panel_ic_highlights_b,
            R.string.str_highlight,
            "高光",
            0,
            100
        ))
        items.add(EditItem(8,
            R.drawable.panel_ic_shadow_b,
            R.string.str_shadows,
            "阴影",
            0,
            100
        ))
        items.add(EditItem(5,
            R.drawable.panel_ic_temperature_b,
            R.string.str_temperature,
            "色温",
            -50,
            50
        ))
        items.add(EditItem(4,
            R.drawable.panel_ic_color_b,
            R.string.str_tone,
            "色调",
            -50,
            50
        ))
        items.add(EditItem(7,
            R.drawable.panel_ic_fade_b,
            R.string.str_fade,
            "褪色",
            0,
            100
        ))
    }

    override fun onBindViewHolder(itemHolder: RecyclerView.ViewHolder, position: Int) {
        if (itemHolder is ItemViewHolder) {
            val item = items[position]
            itemHolder.nameText.text  = context.getText(item.nameRes)
            itemHolder.icon.setImageResource(item.iconRes)
            itemHolder.icon.contentDescription = item.name

            // Other rows are reset to normalColor because recycled holders would otherwise keep an
            // old tint.
            if (selectedPosition == position){
                itemHolder.icon.setColorFilter(0xFFFF5A84.toInt())
                itemHolder.nameText.setTextColor(0xFFFF5A84.toInt())
            } else {
                itemHolder.icon.setColorFilter(normalColor)
                itemHolder.nameText.setTextColor(normalColor)
            }

            // The listener captures this bind's position and item; a rebind replaces it.
            itemHolder.itemView.setOnClickListener(ItemClickListener(position, item))
            // Driven by item.selected from setItemSelected, not by the tap, so a row can be tinted
            // without its marker or the reverse.
            if (item.selected) {
                itemHolder.selectedBg.visibility = View.VISIBLE
            } else {
                itemHolder.selectedBg.visibility = View.GONE
            }


            (itemHolder.itemView.layoutParams as RecyclerView.LayoutParams).apply {
                // Set in both branches because holders are recycled: the first row gets 32 on the
                // left and the others 37; only the last row gets 32 on the right.
                if (position == 0) {
                    leftMargin = 32.roundToInt().toInt()
                } else {
                    leftMargin = 37.roundToInt().toInt()
                }

                if (position == itemCount - 1) {
                    rightMargin = 32.roundToInt().toInt()
                } else {
                    rightMargin = 0
                }
            }
        }
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        return viewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_edit, parent, false)
        return ItemViewHolder(view)
    }

    inner class ItemViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        val selectedBg: ImageView = view.findViewById(R.id.iv_selected_bg)
        val icon: ImageView = view.findViewById(R.id.iv_filter_item_icon)
        val nameText: TextView = view.findViewById(R.id.tv_filter_item_name)
    }

    inner class ItemClickListener(private val position: Int, private val item: EditItem) :
        View.OnClickListener {

        override fun onClick(v: View?) {
            selectedPosition = position
            // Rebinds every row so the previously tinted row goes back to normalColor before the
            // listener sees the new selection.
            notifyDataSetChanged()
            listener.onItemSelected(position, item)
        }
    }

    /**
     * Matches on type id, not position, and updates every entry with that id; an unknown id
     * changes nothing but still triggers a full redraw.
     */
    fun setItemSelected(type: Int, selected: Boolean) {
        items.forEach {
            if (it.type == type) {
                it.selected = selected
            }
        }
        notifyDataSetChanged()
    }


    /**
     * start and end are the slider bounds, either -50 to 50 or 0 to 100 in the entries built
     * above.
     */
    class EditItem constructor(
        val type: Int, val iconRes: Int, val nameRes: Int,
        val name: String, val start: Int, val end: Int
    ) {
        var selected = false
        val extra: Int = 0
    }

    interface ItemSelectListener {
        fun onItemSelected(index: Int, item: EditItem)
    }
}
