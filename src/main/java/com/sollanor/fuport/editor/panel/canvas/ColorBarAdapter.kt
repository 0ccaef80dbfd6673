/*
 * Feeds a fixed palette of thirteen colours to a RecyclerView, one small item per colour, and
 * tracks one selected index. A tap on an item reports its colour to the listener, stores that
 * position as selected and rebinds every item, so only the tapped item shows its tag view.
 */
package com.sollanor.fuport.editor.panel.canvas

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.sollanor.fuport.editor.R
import com.lemon.ltcommon.extension.roundToInt

class ColorBarAdapter(
    private val context: Context, private var listener: ColorSelectListener?
) : RecyclerView.Adapter<ColorBarAdapter.ColorViewHolder?>(
) {
    private val colorList = java.util.ArrayList<Int?>()

    /**
     * Index into colorList of the item whose tag is shown; it starts at 1, the second entry,
     * before any tap.
     */
    var selectedPosition: Int = 1

    init {

        // 初始化
        colorList.add(Color.parseColor("#000000"))
        colorList.add(Color.parseColor("#FFFFFF"))
        colorList.add(Color.parseColor("#F60A0A"))
        colorList.add(Color.parseColor("#FD4710"))
        colorList.add(Color.parseColor("#FE8E2B"))
        colorList.add(Color.parseColor("#FFE900"))
        colorList.add(Color.parseColor("#BBFE57"))
        colorList.add(Color.parseColor("#ff5a84"))
        colorList.add(Color.parseColor("#00A8FF"))
        colorList.add(Color.parseColor("#198CFC"))
        colorList.add(Color.parseColor("#836CF3"))
        colorList.add(Color.parseColor("#C73FFF"))
        colorList.add(Color.parseColor("#FB5487"))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
        // 初始化并自定义排版
        val mContentView =
            View.inflate(context, R.layout.item_canvas_color_bar, null)

        // Each item gets a fixed width and height taken from roundToInt of 36 and 50, because the
        // view is inflated with no parent and carries no layout params of its own.
        val layoutParams = RecyclerView.LayoutParams(
            36.roundToInt().toInt(),
            50.roundToInt().toInt()
        )
        mContentView.layoutParams = layoutParams


        return ColorViewHolder(mContentView)
    }

    override fun onBindViewHolder(holder: ColorViewHolder, @SuppressLint("RecyclerView") position: Int) {
        // Every entry added in init is non-null, so the !! holds for any position below
        // getItemCount.
        val color = colorList[position]!!
        val isSelected = selectedPosition == position

        holder.colorView.setColor(color)
        holder.tagView.setColor(Color.parseColor("#ff5a84"))


        if (isSelected) {
            holder.tagView.visibility = View.VISIBLE
        } else {
            holder.tagView.visibility = View.GONE
        }

        // The handler captures this bind's position; notifyDataSetChanged rebinds all items so the
        // old selection's tag is hidden and the new one's is shown.
        holder.view.setOnClickListener {
            listener?.onColorSelected(color)
            selectedPosition=position
            notifyDataSetChanged()
        }
    }

    override fun getItemCount() = colorList.size


    /**
     * 通知回调
     */
    interface ColorSelectListener {
        fun onColorSelected(color: Int)
    }

    inner class ColorViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val colorView: CircleColorView =
            view.findViewById(R.id.view_canvas_color_bar_item)
        val tagView: CircleColorView =
            view.findViewById(R.id.view_canvas_color_bar_tag)
    }
}
