/*
 * Hosts the adjustment panel, which pairs a horizontal list of adjustment items with one slider
 * that edits the strength of the selected item. Picking an item in EditAdapter scrolls that item
 * to the centre of the list, sets currentType and currentItem, and sets up the slider for that
 * item. Slider moves then go through levelListener to the StrengthController built on the
 * ImageEditing instance, and each value is recorded in editValues. Items whose start is -50 use a
 * slider range shifted down by 50, so values are offset by 50 on the way to the controller and on
 * the way back. getEditValueMap later reads editValues to build report data.
 */
package com.sollanor.fuport.editor.panel.edit

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.editor.R
import com.sollanor.fuport.editor.panel.report.StatsReporter
import com.sollanor.fuport.uimodule.view.AdjustPercentBar
import com.lemon.libgraphic.business.ImageEditing
import com.lemon.ltcommon.extension.roundToInt

class EditPanelLayout @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    private var adapter: EditAdapter? = null
    private var percentBar: AdjustPercentBar? = null
    private var recyclerView: RecyclerView? = null
    private lateinit var imageEditingAdapter: StrengthController
    private var editingHelper: SliderHelper? = null
    private lateinit var currentItem: EditAdapter.EditItem
    private var imageEditing: ImageEditing? = null
    /**
     * A value of -1 means no item is selected yet, and slider changes are ignored until
     * onItemSelected sets a type.
     */
    private var currentType = -1
    /**
     * Holds the last slider value per item type, in slider units before the +50 shift;
     * onLevelChanged fills it, and onItemSelected and getEditValueMap read it.
     */
    private var editValues = HashMap<Int, Int>()
    private lateinit var editListener: EditMarker

    private val levelListener: AdjustPercentBar.LevelChangeListener = object :
        AdjustPercentBar.LevelChangeListener {
        override fun onLevelChanged(percent: Int) {
            if (currentType != -1) {
                if (::currentItem.isInitialized && currentItem.start == -50) {
                    // 起点为 -50 时换算为从 0 开始的取值
                    imageEditingAdapter.setPercent(currentType, percent + 50)
                } else {
                    imageEditingAdapter.setPercent(currentType, percent)
                }
                // The unshifted slider value is stored, so -20 is kept as -20 while the controller
                // receives 30.
                editValues[currentType] = percent
                // Records that the user has changed at least one value.
                edit = true
            }
        }

        override fun onLevelCommitted(level: Int) {
            // Compares in the controller's own scale, so the shifted level is used; the item is
            // marked selected only when it differs from the default.
            if (::currentItem.isInitialized && currentItem.start == -50) {
                adapter?.setItemSelected(currentType,
                    level + 50 != imageEditingAdapter.getDefaultPercent(currentType))
            } else {
                adapter?.setItemSelected(currentType,
                    level != imageEditingAdapter.getDefaultPercent(currentType))
            }
        }

        override fun onTouchHandled() {

        }

    }

    companion object {
        /**
         * Lets the adapter listener's anonymous object read the private controller.
         */
        private fun getImageEditingAdapter(panel: EditPanelLayout): StrengthController {
            return panel.imageEditingAdapter
        }
    }

    var edit = false

    init {
        LayoutInflater.from(this.context).inflate(R.layout.layout_edit_panel, this)
        recyclerView = findViewById(R.id.recycler_edit)
        percentBar = findViewById(R.id.adjust_edit)
        // Sets a starting range of end 100, start 0 and extra 100; selecting an item replaces it
        // with that item's own values.
        percentBar?.setValueRange(100, 0, 100, true)
        percentBar?.setOnLevelChangeListener(levelListener)
        adapter = EditAdapter(this.context, object : EditAdapter.ItemSelectListener {
            override fun onItemSelected(index: Int, item: EditAdapter.EditItem) {
                val rv = recyclerView
                if (rv != null && rv.getChildAt(0) != null) {
                    // The step width is the first child's width plus the converted 32, or the
                    // second child's width if that is larger; every item is treated as having this
                    // step.
                    var width = rv.getChildAt(0).width + 32.roundToInt().toInt()
                    val nextView = rv.getChildAt(1)
                    if (nextView != null) {
                        val nextWidth = nextView.width
                        if (nextWidth > width) width = nextWidth
                    }
                    val targetLeft = index * width // 选定元素左侧距离 RecyclerView 左侧的距离
                    val lm = rv.layoutManager as LinearLayoutManager
                    val firstPos: Int = lm.findFirstVisibleItemPosition()
                    val firstView = lm.findViewByPosition(firstPos)
                    val firstLeft = firstPos * width - firstView!!.left // 第一个元素左侧距离 RecyclerView 左侧的距离
                    // Gives the centre of the selected item relative to the current viewport.
                    // Example: width 120, index 5 and first visible position 2 with left -30 give
                    // 600 + 60 - 270 = 390; for a list 600 wide the centre is 300, so the list
                    // scrolls by 90.
                    val realTarget = targetLeft + width / 2 - firstLeft
                    val center = rv.width / 2
                    if (realTarget != center) {
                        rv.smoothScrollBy(realTarget - center, 0)
                    }
                }
                currentType = item.type
                currentItem = item
                // Without the slider, the value restore, stats and two-way setup are skipped,
                // though currentType and currentItem are already updated.
                val bar = percentBar ?: return
                if (bar.visibility != View.VISIBLE) {
                    bar.visibility = View.VISIBLE
                }
                // The last flag is false only for items that start at -50.
                bar.setValueRange(
                    item.end,
                    item.start,
                    item.extra,
                    !(item.start == -50)
                )
                // Starts from the item's extra value and overrides it with the controller's
                // current value if this type was edited before; for -50 items, 50 is subtracted to
                // return to slider units.
                bar.percent = item.extra
                if (editValues[currentType] != null) {
                    if (::currentItem.isInitialized && currentItem.start == -50) {
                        bar.percent =
                            getImageEditingAdapter(this@EditPanelLayout).getPercent(currentType) - 50
                    } else {
                        bar.percent =
                            getImageEditingAdapter(this@EditPanelLayout).getPercent(currentType)
                    }
                }
                // Types 1 to 9 get an adjust_name attribute; any other type reports the event with
                // an empty map.
                StatsReporter.reportEvent("click_adjust_detail", HashMap<String, String>().also {
                    var attr: String? = null
                    when(item.type) {
                        1->{
                            attr = "bright"
                        }
                        2->{
                            attr = "comparison"
                        }
                        3->{
                            attr = "saturability"
                        }
                        4->{
                            attr = "hue"
                        }
                        5->{
                            attr = "color_tem"
                        }
                        6->{
                            attr = "highlight"
                        }
                        7->{
                            attr = "fading"
                        }
                        8->{
                            attr = "shadow"
                        }
                        9->{
                            attr = "sharpen"
                        }
                    }
                    attr?.let { name -> it["adjust_name"] = name }
                })
                // Runs after setValueRange so the mode follows whether the engine's default
                // strength for this type is 0.5.
                bar.setIsTwoWayMode(this@EditPanelLayout.imageEditing?.getDefaultStrength(
                    currentType
                ) == 0.5f)
            }
        })
        recyclerView?.layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView?.adapter = adapter
        recyclerView?.setAnimation(null)
        recyclerView?.itemAnimator = null
        // The controller and SliderHelper are created only here; imageEditingAdapter is lateinit
        // and must be set before any slider callback or selection reads it.
        imageEditing = ImageEditing(FuCore.getContext())
        imageEditing?.let {
            imageEditingAdapter = StrengthController(it)
            editingHelper = SliderHelper(imageEditingAdapter)
        }
    }

    /**
     * Builds one name_rate entry for each list item of types 1 to 9, and leaves other types out.
     * Types the user never touched get "200". Values stay in slider units, so items starting at
     * -50 are not shifted.
     */
    fun getEditValueMap(): HashMap<String, String> {
        val dataMap = HashMap<String, String>()
        adapter?.items?.let {
            for (item in it) {
                when (item.type) {
                    1 -> {
                        dataMap["bright_rate"] = editValues[item.type]?.toString() ?: "200"
                    }
                    2 -> {
                        dataMap["comparison_rate"] = editValues[item.type]?.toString() ?: "200"
                    }
                    3 -> {
                        dataMap["saturability_rate"] = editValues[item.type]?.toString() ?: "200"
                    }
                    4 -> {
                        dataMap["hue_rate"] = editValues[item.type]?.toString() ?: "200"
                    }
                    5 -> {
                        dataMap["color_tem_rate"] = editValues[item.type]?.toString() ?: "200"
                    }
                    6 -> {
                        dataMap["highlight_rate"] = editValues[item.type]?.toString() ?: "200"
                    }
                    7 -> {
                        dataMap["fading_rate"] = editValues[item.type]?.toString() ?: "200"
                    }
                    8 -> {
                        dataMap["shadow_rate"] = editValues[item.type]?.toString() ?: "200"
                    }
                    9 -> {
                        dataMap["sharpen_rate"] = editValues[item.type]?.toString() ?: "200"
                    }
                }
            }
        }
        return dataMap
    }

    fun setEditListener(listener: EditMarker) {
        editListener = listener
    }

    /**
     * Returns the same ImageEditing instance that the controller wraps.
     */
    fun getImageEditing(): ImageEditing? {
        return imageEditing
    }

}
