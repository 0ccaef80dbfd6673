/*
 * Hosts the image and video editing page: it inflates a fixed layout, builds a horizontal list of
 * tool items, and shows or hides the panel tied to the selected item. Each item carries a numeric
 * decorate type, and two maps translate between list positions and those types. Selecting an item
 * hides the old type's panel and shows the new one, while clicking sticker, text or music runs a
 * one-shot action instead. initPanels must run once after construction, with effectData and
 * effectConfig assigned first, since it fills the list and creates the controllers. Editing
 * callbacks move the text and brush overlays inside rlEditWidget and broadcast the editing state
 * over EventBus.
 */
package com.sollanor.fuport.editor.panel.base

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollanor.fuport.common.bitmap.GlobalConfig
import com.sollanor.fuport.editor.R
import com.sollanor.fuport.editor.panel.EditingDoneListener
import com.sollanor.fuport.editor.panel.EditingEvent
import com.sollanor.fuport.editor.panel.EditingListener
import com.sollanor.fuport.editor.panel.canvas.EditCanvasLayout
import com.sollanor.fuport.editor.panel.canvas.FuCanvasView
import com.sollanor.fuport.editor.panel.cut.VideoSeekLayout
import com.sollanor.fuport.editor.panel.edit.EditPanelLayout
import com.sollanor.fuport.editor.panel.emoji.EditEmojiLayout
import com.sollanor.fuport.editor.panel.report.StatsReporter
import com.sollanor.fuport.editor.panel.text.EditTextLayout
import com.sollanor.fuport.effect.EffectManagerLayout
import com.sollanor.fuport.effect.EffectPanelController
import com.sollanor.fuport.effect.FaceModelPanel
import com.sollanor.fuport.effect.LevelListener
import com.sollanor.fuport.filter.BeautifyController
import com.sollanor.fuport.filter.FilterController
import com.sollanor.fuport.filter.data.data.FilterDataCenter
import com.sollanor.fuport.filter.report.FilterReport
import com.sollanor.fuport.filter.view.BeautifyPanel
import com.sollanor.fuport.filter.view.FilterPanel
import com.sollanor.fuport.uimodule.activity.DecorateFragment
import com.lemon.faceu.plugin.camera.middleware.EffectStateStore
import com.lemon.libgraphic.business.ImageEditing
import com.lm.components.thread.event.EventBus

/**
 * 图片及视频编辑页 base 版
 */
class DecoratePageLayout @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), EditingListener {

    /**
     * Receives the decorate type number, not the list position, after every selection and every
     * click.
     */
    interface DecorateTypeListener {
        fun onTypeSelected(type: Int)
    }

    /**
     * postEditModeEvent is called at the end of both onEditingChanged and onEditingStopped, so
     * every editing transition is broadcast.
     */
    companion object {
        /**
         * 发送编辑状态变更事件
         *
         * @param isEditing 是否为编辑模式
         */
        private fun postEditModeEvent(isEditing: Boolean) {
            EventBus.getInstance().dispatch(EditingEvent(isEditing))
        }

    }

    /**
     * 滤镜控制器
     */
    var filterController: FilterController? = null
    /**
     * effectController and beautifyController are created by initPanels and stay null before it
     * runs.
     */
    var effectController: EffectPanelController? = null
    var beautifyController: BeautifyController? = null
    /**
     * 调节参数接口
     */
    var effectConfig: LevelListener? = null

    // Layout
    private var decorateTypeListener: DecorateTypeListener? = null

    fun setDecorateTypeListener(lsn: DecorateTypeListener) {
        decorateTypeListener = lsn
    }

    /**
     * toolPanel holds the tool area; it is hidden while editing or playback is active and shown
     * again when both end.
     */
    private var toolPanel: RelativeLayout? = null
    var editPanelLayout: EditPanelLayout? = null
    private var filterPanel: FilterPanel? = null
    var beautifyPanel: BeautifyPanel? = null
    private var effectPanel: EffectManagerLayout? = null
    private var typeList: RecyclerView? = null
    var videoSeekLayout: VideoSeekLayout? = null
    /**
     * Position that the next addItem call assigns, which equals the number of items added so far.
     */
    private var itemCount = 0
    /**
     * 全局视图
     */
    var rlEditWidget: RelativeLayout? = null

    /**
     * 背景视图
     */
    private var backgroundLayout: FrameLayout? = null
    /**
     * These overlays are never assigned in this class, and every use is null-safe, so the brush,
     * sticker and text paths do nothing until the caller sets them.
     */
    var emojiLayout: EditEmojiLayout? = null
    var canvasLayout: EditCanvasLayout? = null
    var canvasView: FuCanvasView? = null
    var textLayout: EditTextLayout? = null

    /**
     * Invoked when the music type is shown; this hands control back to the owner.
     */
    private var actionListener: EditingDoneListener? = null

    fun setDecoratePageActionLsn(lsn: EditingDoneListener) {
        actionListener = lsn
    }

    /**
     * 文字设置
     */
    var effectData: FaceModelPanel.TextStickerCallback? = null
    /**
     * 数据资源
     */
    private val titles = mutableListOf<String>()
    /**
     * Panels in insertion order; items added without a panel (cut, music, stickers, brush, text)
     * are skipped, so indexes here do not match list positions.
     */
    private val views = mutableListOf<View>()
    /**
     * 当前选中的Adapter序列类型，默认为调节类型
     */
    private var currentType = 3
    /**
     * 原始位置与对应类型的映射
     */
    private val positionToType = hashMapOf<Int, Int>()
    /**
     * 类型与对应位置对应的映射
     */
    private val typeToPosition = hashMapOf<Int, Int>()
    /**
     * Created in init; its viewTypes share the same positionToType map instance.
     */
    private var typeAdapter: BaseTypeAdapter? = null

    /**
     * The inflated layout supplies every panel; the type list stays empty until initPanels adds
     * items.
     */
    init {
        LayoutInflater.from(this.context)
            .inflate(R.layout.layout_decorate_page, this)

        toolPanel = findViewById(R.id.rl_frag_decorate_tool_panel)
        editPanelLayout = findViewById(R.id.editPanelLayout)
        filterPanel = findViewById(R.id.filter_manager_layout)
        beautifyPanel = findViewById(R.id.beautify_manager_layout)
        effectPanel = findViewById(R.id.effect_manager_layout)
        typeList = findViewById(R.id.rvBaseType)
        videoSeekLayout = findViewById(R.id.videoSeekLayout)
        rlEditWidget = findViewById(R.id.rl_frag_decorate_widget)
        backgroundLayout = findViewById(R.id.fl_background)

        typeAdapter = BaseTypeAdapter(this.context)

        typeList?.layoutManager =
            LinearLayoutManager(this.context, RecyclerView.HORIZONTAL, false)
        typeList?.adapter = typeAdapter
        // Item animations are disabled, so selection changes redraw immediately.
        typeList?.setAnimation(null)
        typeList?.setItemAnimator(null)


        // The adapter reports two paths: a selection (isClick false) switches the persistent
        // panel, and a click fires a one-shot action without changing currentType.
        typeAdapter?.listener = object : BaseTypeAdapter.OnItemSelectedListener {
            override fun onItemSelected(position: Int, isClick: Boolean) {
                // The old type is hidden before currentType changes, so applyCurrentType(false)
                // acts on the previous panel. Example: moving from filter (1) to beauty (2) runs
                // applyFilter(false) and then applyBeautify(true). An unmapped position falls back
                // to type 3.
                if (!isClick) {
                    // 切换状态
                    applyCurrentType(false)
                    currentType = positionToType[position] ?: 3
                    applyCurrentType(true)

                    decorateTypeListener?.onTypeSelected(currentType)
                } else {
                    // 点击事件
                    val type = positionToType[position] ?: 5
                    when (type) {
                        // 贴纸
                        5 -> {
                            applyEmoji(true)
                        }

                        // 文字
                        6 -> {
                            applyText(true)
                        }

                        // 音效
                        8 -> {
                            applyMusic(true)
                        }
                        else -> {}
                    }

                    decorateTypeListener?.onTypeSelected(type)
                }
            }
        }
    }


    /**
     * The order of the addItem calls fixes the positions. Image mode with filters: filter 0,
     * effect 1, beauty 2, adjust 3, stickers 4, brush 5, text 6, so type 3 starts at position 3.
     * Video mode with filters: cut 0, filter 1, effect 2, beauty 3, music 4, stickers 5, brush 6,
     * text 7, so type 4 starts at position 0. Each call appends, so a second call adds a second
     * set of items.
     */
    fun initPanels(fragment: DecorateFragment, isFilterHide: Boolean, isImage: Boolean) {
        if (!isImage) {
            // 非图片模式下，默认修建类型为视频剪裁类型
            addItem(getStringRes(R.string.str_video_cut), null, 4)
            currentType = 4
        }
        if (!isFilterHide) {
            addItem(getStringRes(R.string.str_normal_filter), filterPanel, 1)
            addItem(getStringRes(R.string.str_effect), effectPanel, 0)
        }

        // Filter and effect controllers are created even when their items are left out of the
        // list.
        initFilter(fragment)
        // initEffect reads effectData and effectConfig at this moment, so later assignments do not
        // reach the effect controller.
        initEffect()
        addItem(getStringRes(R.string.str_beauty_face), beautifyPanel, 2)
        initBeautify()

        if (!isImage) {
            // 非图片模式下，添加音效项
            addItem(
                getStringRes(R.string.str_music), null, 8
            )
        }

        // 图片模式下，添加调节项
        if (isImage) {
            addItem(getStringRes(R.string.str_adjust), editPanelLayout, 3)
        }
        addItem(getStringRes(R.string.str_stickers), null, 5)
        addItem(getStringRes(R.string.str_brush), null, 7)
        addItem(getStringRes(R.string.str_text), null, 6)

        typeAdapter?.viewTypes = positionToType
        typeAdapter?.setItems(titles)
        typeAdapter?.setSelectedPosition(typeToPosition[currentType] ?: 0)
        // Shows the panel for the starting type: adjust for images, video cut for videos.
        applyCurrentType(true)

        // 应用初始化滤镜
        FilterDataCenter.getInstance().dispatchAll()
    }

    private fun getStringRes(str: Int): String {
        return context.getString(str)
    }

    /**
     * When a decorateType repeats, typeToPosition keeps only the latest position, while
     * positionToType keeps both entries.
     */
    private fun addItem(title: String, view: View?, decorateType: Int) {
        titles.add(title)
        view?.let {
            views.add(view)
        }
        positionToType[itemCount] = decorateType
        typeToPosition[decorateType] = itemCount
        itemCount += 1
    }

    /**
     * filterPanel!! throws if the inflated layout lacks filter_manager_layout.
     */
    private fun initFilter(fragment: DecorateFragment) {
        // 滤镜相关初始化
        filterController = FilterController(filterPanel!!)
        filterController?.init(fragment)
        filterController?.setCameraRatio(2)
        filterController?.register()
    }

    /**
     * The report source is chosen from GlobalConfig.isPrimaryMode(). The panel flags are read from
     * EffectStateStore on each show, so they reflect effect state at selection time.
     */
    private fun applyFilter(isShown: Boolean) {
        if (isShown) {
            FilterReport.reportFilterOptionClick(if (GlobalConfig.isPrimaryMode()) "camera" else "import_album")
            filterController?.show(false)
            filterController?.setPanelFlags(
                EffectStateStore.isEffectsReady(),
                EffectStateStore.isEffectsLoaded()
            )
        } else {
            filterController?.hide(false)
        }
    }

    /**
     * 美颜设置初始化
     */
    private fun initBeautify() {
        beautifyController = BeautifyController(
            beautifyPanel!!,
            GlobalConfig.isPrimaryMode()
        )
        beautifyController?.init()
        beautifyController?.setCameraRatio(2)
        beautifyController?.register()
    }

    /**
     * Each show clears the beauty panel before applying the current effect flags.
     */
    private fun applyBeautify(isShown: Boolean) {
        if (isShown) {
            FilterReport.reportOpenOption(
                if (GlobalConfig.isPrimaryMode()) "camera" else "import_album",
                false
            )
            beautifyController?.show(false)
            beautifyController?.clearPanel()
            beautifyController?.setPanelFlags(
                EffectStateStore.isEffectsReady(),
                EffectStateStore.isEffectsLoaded()
            )
        } else {
            beautifyController?.hide(false)
        }
    }

    /**
     * 特效设置初始化
     */
    private fun initEffect() {
        // effectPanel!! throws if the layout lacks effect_manager_layout; the panel is set up here
        // but only displayed through applyEffect.
        effectController = EffectPanelController(effectPanel!!)
        effectController?.show(null, effectData)
        effectController?.setLevelListener(effectConfig)
        effectController?.setCameraRatio(2)
    }

    /**
     * Each show reports both events and always sends enter_from as import_album, whatever the
     * mode.
     */
    private fun applyEffect(isShown: Boolean) {
        if (isShown) {
            effectController?.displayPanel(true)

            val params: HashMap<String, String> = HashMap<String, String>()
            params.put("enter_from", "import_album")
            StatsReporter.reportEvent("open_sticker_option", params)
            StatsReporter.reportEvent("click_effect_btn", null)
        } else {
            effectController?.hidePanel(false)
        }
    }

    /**
     * INVISIBLE keeps the adjust panel's layout space, while the video cut panel uses GONE and
     * frees its space.
     */
    private fun applyEditPanel(isShown: Boolean) {
        if (isShown) {
            editPanelLayout?.visibility = View.VISIBLE
        } else {
            editPanelLayout?.visibility = View.INVISIBLE
        }
    }

    /**
     * 按当前类型显示或隐藏对应面板
     */
    fun applyCurrentType(isShown: Boolean) {
        // Type values outside 0 to 8 match no branch and change nothing.
        when (currentType) {
            // 特效
            0 -> applyEffect(isShown)
            // 滤镜
            1 -> applyFilter(isShown)
            // 美颜
            2 -> applyBeautify(isShown)
            // 调节
            3 -> applyEditPanel(isShown)
            // 视频剪裁
            4 -> applyVideoSeek(isShown)
            // 贴纸
            5 -> applyEmoji(isShown)
            // 文字
            6 -> applyText(isShown)
            // 画笔
            7 -> applyCanvas(isShown)
            // 音效
            8 -> applyMusic(isShown)
        }
    }

    /**
     * Null whenever editPanelLayout is absent.
     */
    val imageEditing: ImageEditing?
        get() = editPanelLayout?.getImageEditing()

    /**
     * 设置视频编辑
     */
    private fun applyVideoSeek(isShown: Boolean) {
        if (isShown) {
            videoSeekLayout?.visibility = View.VISIBLE
        } else {
            videoSeekLayout?.visibility = View.GONE
        }
    }

    /**
     * 动态贴纸设置
     */
    internal fun applyEmoji(isShown: Boolean) {
        // Only showing has an effect; deselecting the sticker type leaves the emoji layout as it
        // is.
        if (isShown) {
            emojiLayout?.togglePanel(true)
        }
    }

    /**
     * As with stickers, only the show path acts.
     */
    internal fun applyText(isShown: Boolean) {
        if (isShown) {
            textLayout?.switchByState()
        }
    }

    /**
     * Brush mode gives touch to the canvas and takes it from the text layer, and leaving brush
     * mode reverses this, so only one overlay takes touches.
     */
    private fun applyCanvas(isShown: Boolean) {
        canvasLayout?.visibility = if (isShown) View.VISIBLE else View.GONE
        canvasView?.setTouchAble(isShown)
        textLayout?.setTouchAble(!isShown)
    }

    /**
     * 音效设置
     */
    internal fun applyMusic(isShown: Boolean) {
        // Leaving the music type does nothing.
        if (isShown) {
            // 进入音效设置
            actionListener?.onEditingDone()
        }
    }

    /**
     * When text and canvas both have a parent, both are removed from rlEditWidget first, and the
     * check below then sees them detached and adds them back. With showTrashIcon, each is inserted
     * at index 0: canvas first, then text, so text ends up below canvas and both sit behind the
     * other widgets. Otherwise both are appended with text last, so text draws on top. When only
     * one of them is attached, neither branch moves anything.
     */
    override fun onEditingChanged(showTrashIcon: Boolean) {
        toolPanel?.visibility = if (showTrashIcon) View.GONE else View.VISIBLE
        if (textLayout?.getParent() != null) {
            // 已经add且已经正在显示
            if (canvasView?.getParent() != null) {
                rlEditWidget?.removeView(textLayout)
                rlEditWidget?.removeView(canvasView)
            }
        }
        if (textLayout?.getParent() == null) {
            // 未添加视图
            if (canvasView?.getParent() == null) {
                if (showTrashIcon) {
                    rlEditWidget?.addView(canvasView, 0)
                    rlEditWidget?.addView(textLayout, 0)
                } else {
                    rlEditWidget?.addView(canvasView)
                    rlEditWidget?.addView(textLayout)
                }
            }
        }

        postEditModeEvent(showTrashIcon)
    }

    /**
     * During playback, sticker and brush touch are both disabled and the tool panel is hidden.
     * After playback, brush touch returns only while the brush panel is visible.
     */
    override fun onEditingStopped(isPlaying: Boolean) {
        emojiLayout?.setEmojiTouchAble(!isPlaying)

        if (isPlaying) {
            canvasView?.setTouchAble(false)
        } else {
            if (!isPlaying) {
                // 画笔面板可见时允许绘制
                if (canvasLayout?.visibility == View.VISIBLE) {
                    canvasView?.setTouchAble(true)
                }
            }
        }

        toolPanel?.visibility = if (isPlaying) View.GONE else View.VISIBLE
        postEditModeEvent(isPlaying)
    }

    /**
     * Returns null when no edit content exists. Otherwise it draws rlEditWidget at its current
     * size into a new ARGB_8888 bitmap, adding anti-alias and bitmap filtering. A zero width or
     * height makes Bitmap.createBitmap throw.
     */
    fun getExtraContentBitmap(): Bitmap? {
        if (!hasEditContent()) {
            return null
        }

        rlEditWidget?.let {
            val bitmap = Bitmap.createBitmap(it.getWidth(), it.getHeight(), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawFilter =
                PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
            it.draw(canvas)
            return bitmap
        }
        return null
    }

    /**
     * True when any of five sources reports content: text editing, emojis, brush strokes, the
     * adjust panel's edit flag, or a changed video duration. Absent views count as false.
     */
    fun hasEditContent(): Boolean {
        val textContent = textLayout?.isEditing() ?: false
        val emojiContent = emojiLayout?.hasEmoji() ?: false
        val canvasContent = canvasView?.hasStrokes() ?: false
        val benchContent = editPanelLayout?.edit ?: false
        val cutContent = isVideoSeekBusy()
        return textContent || emojiContent || canvasContent || benchContent || cutContent
    }

    /**
     * Returns emoji ids as strings in the layout's list order, and an empty list when the layout
     * is absent or holds none.
     */
    val emojiList: List<String>
        get() {
            val result: MutableList<String> = ArrayList<String>()
            val emojiEntities = emojiLayout?.getListEmoji()
            if (emojiEntities == null || emojiEntities.isEmpty()) {
                return result
            }

            for (emojiEntity in emojiEntities) {
                result.add(emojiEntity.getEmojiId().toString())
            }

            return result
        }

    /**
     * Reports only whether the cut duration changed, and false when the seek layout is absent.
     */
    fun isVideoSeekBusy(): Boolean {
        return videoSeekLayout?.isDurationChanged() ?: false
    }

    fun getDecorateEditTextValue(): String? {
        return textLayout?.getDecorateEditTextValue()
    }

    fun showTypeList() {
        typeList?.visibility = View.VISIBLE
        backgroundLayout?.visibility = View.VISIBLE
        // This replays a non-click selection of the effect item. When filters are hidden, the
        // effect item is absent and the current selection is kept.
        val effectPosition = titles.indexOf(getStringRes(R.string.str_effect))
        // The effect item is found by comparing title text, so the lookup depends on str_effect
        // differing from the other titles. Replaying the selection also runs the effect open
        // reports and calls decorateTypeListener with type 0.
        if (effectPosition >= 0) {
            typeAdapter?.listener?.onItemSelected(effectPosition, false)
        }
    }
}
