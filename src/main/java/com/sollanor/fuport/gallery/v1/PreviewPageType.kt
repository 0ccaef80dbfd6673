/*
 * Shows the current gallery folder as a grid of thumbnails under a header, and lets the user
 * switch into a multi-select mode to delete or share items. register builds the layout once, keeps
 * it in gridLayout and re-attaches it on later calls, then fades the grid in; unregister fades it
 * out and detaches it. Selection lives in three index lists shared by the onSelect lambda, the
 * adapter's bind logic and the delete listener. selectMode decides whether a tap toggles selection
 * or opens the item. Clicks go out through the constructor callbacks, which answer with a Boolean
 * that decides whether the page closes.
 */
package com.sollanor.fuport.gallery.v1

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sollanor.fuport.uimodule.image.FuImageView
import com.sollanor.fuport.gallery.GalleryExecutors
import com.sollanor.fuport.gallery.GalleryModel
import com.sollanor.fuport.gallery.MediaData
import com.sollanor.fuport.gallery.R
import com.sollanor.fuport.gallery.Reloadable
import com.sollanor.fuport.gallery.ResourceIds
import com.termino.oversea.generifys.BannerAds
import com.facebook.common.util.UriUtil
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder

import java.io.File

import kotlin.reflect.KClass

/**
 * onModeChange receives a target page class, or null to close, plus a flag that only the header
 * click sets to true, and only when longClickEnabled; onSelectionAction gets type 0 for delete and
 * 1 for share.
 */
class PreviewPageType(
    private val parent: ViewGroup,
    private val dataSource: GalleryModel,
    private val onModeChange: (KClass<out Reloadable>?, Boolean) -> Unit,
    private val onItemClick: (mediaData: MediaData, itemView: View, execFinish: (Boolean) -> Unit) -> Unit,
    private val onSelectionAction: (type: Int, selectedReqList: List<MediaData>, execFinish: (Boolean) -> Unit) -> Unit,
    private val isBusy: () -> Boolean,
    private val longClickEnabled: Boolean,
    private val columnCount: Int,
    private val onDelete: (path: String) -> Boolean
) : Reloadable {
    /**
     * True while the grid shows selection circles; onBindViewHolder reads it on every bind, so the
     * adapter must be notified whenever it changes, as switchMode does.
     */
    var selectMode = false // 多选模式
    private var gridLayout: View? = null // 网格界面
    /**
     * Assigned only inside register on first inflation; since it is lateinit, calling it earlier
     * throws.
     */
    lateinit var switchMode: (selected: Boolean) -> Unit // 切换选择/非选择
    private lateinit var adapter: RecyclerView.Adapter<GridViewHolder> // 网格布局适配器
    private val handler = Handler(Looper.getMainLooper()) // 主线程handler
    private val mediaType = "image"
    var canSelect = true // 是否可选择
    /**
     * Positions into dataSource.getCurrentItems(), kept in the order they were picked; they match
     * items only while that list is unchanged, which is why every exit from selection mode clears
     * them.
     */
    private val selectedIndices = mutableListOf<Int>() // 选择的资源下标
    /**
     * This list and the next are subsets of selectedIndices split by MediaData.type 0 and 1; their
     * sizes feed the header count, so an item of any other type is selected but not counted.
     */
    private val selectedImageIndices = mutableListOf<Int>() // 选择的图片下标
    private val selectedVideoIndices = mutableListOf<Int>() // 选择的视频下标
    /**
     * Decides what the select-all button does next: true selects everything, false clears
     * everything.
     */
    private var selectAllNext = false // 全选
    /**
     * Kept so a later register can end a fade-out that is still running.
     */
    private var gridAnimator: ValueAnimator? = null // 当前网格动画

    /**
     * Inflates and wires the layout on the first call, or re-attaches the kept one on later calls;
     * both paths then fade the grid in and call execFinish only when the fade ends.
     */
    override fun register(initialType: KClass<out Reloadable>?, execFinish: () -> Unit) {
        // 更新标题
        val updateTitle: () -> Unit = {
            val tvTitle = gridLayout!!.findViewById<TextView>(R.id.tv_header_title)
            tvTitle.text = dataSource.getCurrentFolderName()
        }
        // First call only: every listener below closes over views found in this layout, so they
        // are created once and reused for the life of the object.
        if (gridLayout == null) {
            val inflater = LayoutInflater.from(parent.context)
            val layout = inflater.inflate(
                R.layout.grid_layout, parent, false
            )
            BannerAds.fbBannerWithView(layout)
            gridLayout = layout
            parent.addView(layout)

            // 绑定标题和箭头事件
            val listener = View.OnClickListener {
                // With longClickEnabled the title and arrow request GridPage with the flag true;
                // otherwise they close the page.
                if (longClickEnabled) {
                    onModeChange(GridPage::class, true)
                } else {
                    onModeChange(null, false)
                }
            }
            // 非编辑模式 标题头
            val headerLayout =
                layout.findViewById<ConstraintLayout>(R.id.header_layout)
            val tvTitle = layout.findViewById<TextView>(R.id.tv_header_title)
            tvTitle.setOnClickListener(listener)
            val arrow = layout.findViewById<ImageView>(R.id.iv_header_arrow)
            arrow.setImageResource(R.drawable.arrow_up)
            arrow.setOnClickListener(listener)
            // 关闭事件
            val back = layout.findViewById<ImageView>(R.id.iv_header_back)
            setDescription(back, "close")
            back.setOnClickListener {
                onModeChange(null, false)
            }
            // 编辑模式 标题头
            val selectHeaderLayout =
                layout.findViewById<FrameLayout>(R.id.select_header_layout)
            val selectHeaderCancel =
                layout.findViewById<TextView>(R.id.select_header_cancel)
            selectHeaderCancel.setText(ResourceIds.cancel)
            val selectHeaderAll =
                layout.findViewById<TextView>(R.id.select_header_select)
            selectHeaderAll.setText(ResourceIds.selectAll)
            val selectHeaderCount =
                layout.findViewById<TextView>(R.id.select_header_count)
            // The format arguments are the image count, then the video count, so 0, 0 is the empty
            // state.
            selectHeaderCount.text = layout.context.resources.getString(
                ResourceIds.selectTitleCount, 0, 0
            )
            // 底部栏
            val selectBottomLayout =
                layout.findViewById<FrameLayout>(R.id.select_bottom_layout)
            val selectBottomDelete =
                layout.findViewById<ImageView>(R.id.select_bottom_delete)
            // Delete and share start disabled; onSelect enables them only while something is
            // selected.
            selectBottomDelete.isEnabled = false
            val selectBottomShare =
                layout.findViewById<ImageView>(R.id.select_bottom_share)
            selectBottomShare.isEnabled = false
            // 网格布局
            val recyclerView = layout.findViewById<RecyclerView>(
                R.id.rv_grid
            )
            setDescription(recyclerView, "gallery_grid")
            recyclerView.layoutManager = GridLayoutManager(layout.context, columnCount)
            // The decoration must get the same columnCount as the layout manager, since it picks
            // edge cells by position modulo the column count.
            recyclerView.addItemDecoration(GridSpacingDecoration(columnCount))
            // With no item animator, the notifyItemChanged after each tap redraws the cell in
            // place instead of running a change animation.
            recyclerView.itemAnimator = null // 禁用动画
            // 切换模式事件
            switchMode = { selected ->
                if (selected) {
                    // 切换多选模式
                    selectMode = true
                    headerLayout.visibility = View.GONE
                    selectHeaderLayout.visibility = View.VISIBLE
                    selectBottomLayout.visibility = View.VISIBLE
                    val layoutParams =
                        recyclerView.layoutParams as FrameLayout.LayoutParams
                    // Reserves 60 dp under the grid while the bottom bar is visible; the exit
                    // branch sets it back to 0.
                    layoutParams.bottomMargin = GalleryExecutors.dpToPx(layout.context, 60)
                    recyclerView.requestLayout()
                    // Full rebind so every cell picks up the new selectMode and shows or hides its
                    // circle.
                    adapter.notifyDataSetChanged()
                } else {
                    // 退出多选模式
                    selectMode = false
                    headerLayout.visibility = View.VISIBLE
                    selectHeaderLayout.visibility = View.GONE
                    selectBottomLayout.visibility = View.GONE
                    // Leaving the mode drops the whole selection, so re-entering always starts
                    // empty.
                    selectedIndices.clear()
                    selectedImageIndices.clear()
                    selectedVideoIndices.clear()
                    selectHeaderCount.text = layout.context.resources.getString(
                        ResourceIds.selectTitleCount, 0, 0
                    )
                    val layoutParams =
                        recyclerView.layoutParams as FrameLayout.LayoutParams
                    layoutParams.bottomMargin = 0
                    recyclerView.requestLayout()
                    adapter.notifyDataSetChanged()
                }
            }
            // 选择事件的实现是全局变量selectedIndices和selectedImageIndices

            selectAllNext = true

            // Central selection update: position -1 means every item, select true adds and false
            // removes. It then syncs the select-all label, the bottom buttons and the header
            // count, and refreshes either all cells or only the touched one. Example: with 5
            // items, onSelect(true, -1) fills selectedIndices with 0 to 4, flips the button to
            // unselect-all and notifies the whole data set.
            val onSelect = { select: Boolean, position: Int ->
                val items = dataSource.getCurrentItems()
                if (select) {
                    // Select-all rebuilds the lists from scratch, so no index appears twice.
                    if (position < 0) {
                        selectedIndices.clear()
                        selectedImageIndices.clear()
                        selectedVideoIndices.clear()
                        for (index in 0 until items.size) {
                            val mediaItem = items[index]
                            selectedIndices.add(index)
                            if (mediaItem.type == 0) { // 图片
                                selectedImageIndices.add(index)
                            } else if (mediaItem.type == 1) { // 视频
                                selectedVideoIndices.add(index)
                            }
                        }
                    } else {
                        // Callers pass select as true only for a position not yet selected, as
                        // ItemScaleClickListener does with its contains check, which keeps each
                        // index in the lists once.
                        val mediaItem = items[position]
                        selectedIndices.add(position)
                        if (mediaItem.type == 0) { // 图片
                            selectedImageIndices.add(position)
                        } else if (mediaItem.type == 1) { // 视频
                            selectedVideoIndices.add(position)
                        }
                    }
                } else {
                    if (position < 0) {
                        selectedIndices.clear()
                        selectedImageIndices.clear()
                        selectedVideoIndices.clear()
                    } else {
                        val mediaItem = items[position]
                        // The lists hold Int elements, so remove(position) removes the value equal
                        // to position, not the element at that index.
                        selectedIndices.remove(position)
                        if (mediaItem.type == 0) { // 图片
                            selectedImageIndices.remove(position)
                        } else if (mediaItem.type == 1) { // 视频
                            selectedVideoIndices.remove(position)
                        }
                    }
                }
                if (selectedIndices.size == items.size) { // 选择了所有资源
                    selectHeaderAll.setText(ResourceIds.unselectAll)
                    selectAllNext = false
                } else if (selectedIndices.size == 0) { // 没有任何选择
                    selectHeaderAll.setText(ResourceIds.selectAll)
                    selectAllNext = true
                }
                if (selectedIndices.size == 0) {
                    selectBottomDelete.isEnabled = false
                    selectBottomShare.isEnabled = false
                } else {
                    selectBottomDelete.isEnabled = true
                    selectBottomShare.isEnabled = true
                }
                val headerContext = layout.context
                val headerSelectContent = headerContext.resources.getString(
                    ResourceIds.selectTitleCount,
                    selectedImageIndices.size, selectedVideoIndices.size
                )
                selectHeaderCount.text = headerSelectContent
                if (position < 0) {
                    // Select-all and clear-all touch every cell; a single toggle rebinds only its
                    // own position.
                    adapter.notifyDataSetChanged()
                } else {
                    adapter.notifyItemChanged(position)
                }
            }
            // 收集被选择的请求成员
            val collectSelectedItems = {
                val items = dataSource.getCurrentItems()
                val selectedReqList = mutableListOf<MediaData>()
                for (index in selectedIndices) {
                    // Maps selectedIndices back to MediaData in selection order, reading the
                    // current list at click time.
                    selectedReqList.add(items[index])
                }
                selectedReqList
            }
            // 删除图片事件
            selectBottomDelete.setOnClickListener(DeleteClickListener(
                collectSelectedItems, selectHeaderAll, selectHeaderCount, layout
            ))
            // 分享图片事件
            selectBottomShare.setOnClickListener {
                val selectedReqList = collectSelectedItems()
                // Share is action type 1; the page closes only when the callback reports true, and
                // otherwise the selection is left as it is.
                onSelectionAction(1, selectedReqList) {
                    if (it) {
                        onModeChange(null, false)
                    }
                }
            }
            selectHeaderAll.setOnClickListener(SelectAllClickListener(onSelect))
            selectHeaderCancel.setOnClickListener {
                switchMode(false)
            }
            // Pauses image loading during flings; see GridScrollListener.
            recyclerView.addOnScrollListener(GridScrollListener())
            // GalleryAdapter reads selectMode and the index lists on each bind, so state changes
            // above become visible only after a notify.
            adapter = GalleryAdapter(inflater, onSelect)
            recyclerView.adapter = adapter
            updateTitle()
        } else {
            // A fade-out still running is finished first, so its end action detaches the view.
            if (gridAnimator?.isRunning == true) {
                gridAnimator?.end()
            }
            // ViewGroup.addView throws if the view still has a parent, which is why a running
            // fade-out is ended first so it detaches the view.
            parent.addView(gridLayout)
            // Rebinds in case the folder's items changed while the grid was detached.
            adapter.notifyDataSetChanged()
            updateTitle()
        }
        // The zoom effect is used only when the previous page was GridPage.
        animateGrid(true, initialType == GridPage::class) {
            execFinish()
        }
    }

    /**
     * A null finalType removes the view at once, with no animation. Otherwise the view fades out
     * and is removed in the animator's end callback, while execFinish runs right away without
     * waiting for the fade.
     */
    override fun unregister(finalType: KClass<out Reloadable>?, execFinish: () -> Unit) {
        if (finalType == null) {
            parent.removeView(gridLayout)
            execFinish()
            return
        }
        animateGrid(false, finalType == GridPage::class) {
            parent.removeView(gridLayout)
        }
        execFinish()
        // Resumes Fresco in case GridScrollListener paused it because the grid was left during a
        // fling.
        GalleryExecutors.resumeFresco()
    }

    /**
     * register must have run first, since adapter is lateinit.
     */
    override fun reload() {
        adapter.notifyDataSetChanged()
    }

    override fun setActive(active: Boolean) {
        // Before the first register nothing is inflated and adapter is unset, so there is nothing
        // to refresh.
        if (gridLayout == null) {
            return
        }
        if (active) {
            adapter.notifyDataSetChanged()
        }
    }

    // 滚动执行的附加逻辑实现
    class GridScrollListener : RecyclerView.OnScrollListener() {
        /**
         * Pauses Fresco only while a fling is settling and resumes it on any other state, idle or
         * dragging, so thumbnails load once the list slows to a stop or the finger holds it.
         */
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                GalleryExecutors.pauseFresco()
            } else {
                GalleryExecutors.resumeFresco()
            }
        }
    }

    // 网格间距
    class GridSpacingDecoration(
        private val columnCount: Int
    ) : RecyclerView.ItemDecoration() {
        /**
         * Raw pixels, not converted from dp.
         */
        private val spacing = 4

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Splits the 4-pixel gap so cells get about the same horizontal inset. With integer
            // division and 4 columns, column 0 gets left 0 and right 2, the last column left 2 and
            // right 0, and middle columns 1 and 1; every cell gets 2 on top and bottom. With
            // columnCount 1, every position takes the first branch.
            val position = parent.getChildLayoutPosition(view)
            if (position % columnCount == 0) {
                outRect.left = 0
                outRect.right = spacing * 2 / 3
            } else if (position % columnCount == columnCount - 1) {
                outRect.left = spacing * 2 / 3
                outRect.right = 0
            } else {
                outRect.left = spacing / 3
                outRect.right = spacing / 3
            }
            outRect.top = spacing / 2
            outRect.bottom = spacing / 2
        }
    }

    /**
     * Reads dataSource.getCurrentItems() afresh for the count and for each bind, so after a notify
     * the grid reflects the current folder.
     */
    inner class GalleryAdapter(
        private val inflater: LayoutInflater,
        private val onSelect: (Boolean, Int) -> Unit
    ) : RecyclerView.Adapter<GridViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GridViewHolder {
            val view = inflater.inflate(R.layout.grid_item_layout, parent, false)
            return GridViewHolder(view)
        }

        override fun getItemCount() = dataSource.getCurrentItems().size

        override fun onBindViewHolder(holder: GridViewHolder, position: Int) {
            val mediaItem = dataSource.getCurrentItems()[position]
            val path = mediaItem.path
            // A file deleted outside the app is caught at bind time. Its path is set to null on
            // the shared MediaData, so this bind and every later one treat it as missing and it
            // can no longer be selected.
            if (path != null && !File(path).exists()) {
                mediaItem.path = null
            }
            // 开始绑定数据逻辑
            if (mediaItem.path != null) {
                val scaleType = ScalingUtils.ScaleType.CENTER_CROP
                val hier = holder.imageView.hierarchy
                hier.actualImageScaleType = scaleType

                // Uses the local path captured before the check; it is non-null here because
                // mediaItem.path was nulled only when the file was missing.
                val uri = UriUtil.getUriForFile(File(path!!))
                // Decodes at roughly the cell size: screen width minus the 4-pixel gaps between
                // columns, divided by columnCount. For a 1080-pixel screen and 4 columns, (1080 -
                // 12) / 4 = 267, so the image is resized to 267 by 267.
                val width = (
                        GalleryExecutors.getScreenWidth(holder.imageView.context) -
                                4 * (columnCount - 1)
                        ) / columnCount
                val requestBuilder =
                    ImageRequestBuilder.newBuilderWithSource(uri)
                        .setLocalThumbnailPreviewsEnabled(true)
                        .setResizeOptions(ResizeOptions(width, width))
                val controller =
                    (Fresco.newDraweeControllerBuilder()
                        .setImageRequest(requestBuilder.build())
                            as PipelineDraweeControllerBuilder)
                holder.imageView.hierarchy.actualImageScaleType = scaleType
                holder.imageView.hierarchy.setPlaceholderImage(R.drawable.faceu_loading)
                holder.imageView.controller = controller.build()
            } else {
                // A missing file shows a fixed drawable instead of a thumbnail.
                holder.imageView.setImageResource(R.drawable.select_delete_empty)
            }
            // 设置视频图标
            if (mediaItem.type == 1) { // 视频
                // The video badge is shown only for type 1 items whose file still exists.
                if (mediaItem.path != null) {
                    holder.videoIcon.visibility = View.VISIBLE
                } else {
                    holder.videoIcon.visibility = View.GONE
                }
            } else { // 图片
                holder.videoIcon.visibility = View.GONE
            }
            // 设置选择框，蒙版，点击事件和选择事件
            if (selectMode) { // 选择模式（选择框开启）
                // Each branch sets every part of the recycled holder, namely circle, mask, click
                // and long-click listener, because holders are reused across positions and would
                // otherwise keep stale state.
                if (mediaItem.path != null) { // 如果图片存在
                    holder.selectView.visibility = View.VISIBLE
                    if (selectedIndices.contains(position)) { // 图片被选择状态
                        holder.selectView.setImageResource(R.drawable.circle_selected)
                        holder.selectMask.visibility = View.VISIBLE
                        holder.selectMask.setBackgroundColor(Int.MIN_VALUE)
                    } else { // 图片没有选择状态
                        holder.selectView
                            .setImageResource(R.drawable.circle_optional)
                        holder.selectMask.visibility = View.GONE
                    }
                    // 点击事件
                    holder.itemView.setOnClickListener(
                        ItemScaleClickListener(position, holder)
                    )
                } else { // 如果图片为空
                    // A missing file gets the mask but no circle and no click handler, so it
                    // cannot be selected.
                    holder.selectView.visibility = View.GONE
                    holder.selectView.setImageResource(0)
                    holder.selectMask.visibility = View.VISIBLE
                    holder.selectMask.setBackgroundColor(Int.MIN_VALUE)
                    // 清除点击事件
                    holder.itemView.setOnClickListener(null)
                }
                // 清除长按事件
                holder.itemView.setOnLongClickListener(null)
            } else { // 预览模式（选择框关闭）
                holder.selectView.visibility = View.GONE
                holder.selectView.setImageResource(0)
                if (mediaItem.path != null) { // 如果图片存在
                    holder.selectMask.visibility = View.GONE
                    // 点击事件
                    holder.itemView.setOnClickListener(
                        ItemTapListener(position, mediaItem, holder)
                    )
                } else { // 如果图片为空
                    holder.selectMask.visibility = View.VISIBLE
                    holder.selectMask.setBackgroundColor(Int.MIN_VALUE)
                    // 清除点击事件
                    holder.itemView.setOnClickListener(null)
                }
                // 长按事件
                holder.itemView.setOnLongClickListener(
                    ItemLongClickListener(position)
                )
            }
        }

        // 对点击的事件处理
        inner class ItemScaleClickListener(
            private val position: Int,
            private val holder: GridViewHolder
        ) : View.OnClickListener {
            override fun onClick(v: View) {
                // Toggles the tapped position, then plays a 100 ms shrink to 0.95 and a 100 ms
                // grow back delayed by 100 ms, so the two run back to back.
                onSelect(!selectedIndices.contains(position), position)
                // 执行缩小动画
                val shrinkerAnimatorSet = AnimatorSet()
                shrinkerAnimatorSet.playTogether(
                    ObjectAnimator.ofFloat(holder.itemView,
                        "scaleX", 1f, 0.95f),
                    ObjectAnimator.ofFloat(holder.itemView,
                        "scaleY", 1f, 0.95f)
                )
                shrinkerAnimatorSet.duration = 100
                shrinkerAnimatorSet.start()
                // 执行放大动画
                val dilatationAnimatorSet = AnimatorSet()
                dilatationAnimatorSet.playTogether(
                    ObjectAnimator.ofFloat(holder.itemView,
                        "scaleX", 0.95f, 1f),
                    ObjectAnimator.ofFloat(holder.itemView,
                        "scaleY", 0.95f, 1f)
                )
                dilatationAnimatorSet.apply {
                    duration = 100
                    startDelay = 100
                    start()
                }
            }
        }

        // 图片点击事件处理
        inner class ItemTapListener(
            private val position: Int,
            private val mediaItem: MediaData,
            private val holder: GridViewHolder
        ) : View.OnClickListener {
            override fun onClick(v: View) {
                // The index is stored on the model before any of the three outcomes below.
                dataSource.itemIndex = position
                // When canSelect is true, the tap opens PreviewController. Otherwise isBusy routes
                // to CropPage, or else onItemClick decides, and a true result closes the page.
                if (canSelect) {
                    onModeChange(PreviewController::class, false)
                } else {
                    if (isBusy()) {
                        onModeChange(CropPage::class, false)
                    } else {
                        onItemClick(mediaItem, holder.itemView) {
                            if (it) {
                                onModeChange(null, false)
                            }
                        }
                    }
                }
            }
        }

        // 图片长按事件处理
        inner class ItemLongClickListener(
            private val position: Int
        ) : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                // Returning false while selection is disabled leaves the long press unconsumed.
                if (!canSelect) {
                    return false
                }
                // switchMode must come first: it sets selectMode and rebinds, and then onSelect
                // marks the pressed item.
                switchMode(true)
                onSelect(true, position)
                return true
            }
        }
    }

    // 网格布局视图保持器
    class GridViewHolder(
        view: View
    ) : RecyclerView.ViewHolder(view) {
        /**
         * Views are looked up once per holder and reused on every bind.
         */
        val imageView: FuImageView = itemView.findViewById(R.id.iv_grid_item_image)
        val selectView: ImageView = itemView.findViewById(R.id.iv_grid_item_select)
        val videoIcon: ImageView = itemView.findViewById(R.id.iv_grid_item_video)
        val selectMask: View = itemView.findViewById(R.id.iv_grid_select_mask)
    }

    private class AlphaUpdateListener(
        private val view: View,
        private val zoom: Boolean
    ) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            val alpha = animation.animatedValue as Float
            view.alpha = alpha
            if (zoom) {
                // Scale follows alpha linearly from 0.8 to 1: alpha 0 gives 0.8, alpha 0.5 gives
                // 0.9 and alpha 1 gives 1.
                val scale = 0.8f + 0.2f * alpha
                view.scaleX = scale
                view.scaleY = scale
            }
        }
    }

    private class AnimatorEndListener(
        private val onEnd: () -> Unit
    ) : Animator.AnimatorListener {
        override fun onAnimationEnd(animation: Animator) {
            // Only the end event is forwarded; Animator.end() on a running animator also reaches
            // this, which register relies on to detach a fading view.
            onEnd()
        }
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
        override fun onAnimationStart(animation: Animator) {}
    }

    // 顶部全选事件
    private inner class SelectAllClickListener(
        private val onSelect: (Boolean, Int) -> Unit
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            // selectAllNext, kept up to date by onSelect, picks select-all or clear-all; -1 is
            // onSelect's marker for every item.
            if (selectAllNext) {
                onSelect(true, -1)
                return
            }
            onSelect(false, -1)
        }
    }

    // 底部删除事件
    private inner class DeleteClickListener(
        private val collectSelectedItems: () -> List<MediaData>,
        private val selectHeaderAll: TextView,
        private val selectHeaderCount: TextView,
        private val layout: View
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            val selectedReqList = collectSelectedItems()
            // Delete is action type 0. Whatever the callback's Boolean, the files are then deleted
            // off the main thread and onDelete is called for each non-null path; the Boolean only
            // decides whether the page closes.
            onSelectionAction(0, selectedReqList) {
                if (it) {
                    onModeChange(null, false)
                }
                GalleryExecutors.execute {
                    for (item in selectedReqList) {
                        val path = item.path
                        if (path != null) {
                            File(path).delete() // 删除文件
                            onDelete(path) // 从回调中删除记录
                        }
                    }
                    // 回到主线程更新显示
                    handler.post {
                        // 恢复全选按钮
                        selectHeaderAll.setText(ResourceIds.selectAll)
                        // View and selection state is reset through the main-looper handler, since
                        // the deletion ran on a GalleryExecutors thread.
                        selectAllNext = true
                        // 恢复选择数目
                        val headerContext = layout.context
                        val headerSelectContent = headerContext.resources.getString(
                            ResourceIds.selectTitleCount, 0, 0
                        )
                        selectHeaderCount.text = headerSelectContent
                        // 移除选择图片
                        selectedIndices.clear()
                        selectedImageIndices.clear()
                        selectedVideoIndices.clear()
                        // Removes by MediaData value, not by index, so the positions just cleared
                        // play no part; the adapter is then fully rebound.
                        dataSource.getCurrentItems().removeAll(selectedReqList)
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Fades the RecyclerView from alpha 0 to 1 when appearing, or from 1 to 0, over 200 ms with
     * optional zoom, and runs onEnd when finished. The header arrow is shown or hidden at once,
     * not animated.
     */
    private fun animateGrid(appear: Boolean, zoom: Boolean, onEnd: () -> Unit) {
        val start = if (appear) 0f else 1f
        val end = if (appear) 1f else 0f
        val animator = ValueAnimator.ofFloat(start, end)
        val recyclerView = gridLayout!!.findViewById<View>(R.id.rv_grid)
        val arrow = gridLayout!!.findViewById<View>(R.id.iv_header_arrow)
        arrow.visibility = if (appear) View.VISIBLE else View.INVISIBLE
        animator.addUpdateListener(AlphaUpdateListener(recyclerView, zoom))
        animator.addListener(AnimatorEndListener(onEnd))
        animator.duration = 200
        // Stored so register can end it early.
        gridAnimator = animator
        animator.start()
    }

    companion object {
        private fun setDescription(view: View?, description: String) {
            // Sets the accessibility label for the close button and the grid; a null view is
            // skipped.
            view?.contentDescription = description
        }
    }
}
