/*
 * Binds a list of music entries, plus one trailing "change music" cell, into a RecyclerView, and
 * tracks which entry is selected and whether its audio is still loading. Tapping an entry calls
 * selectMusic, which marks it selected and loading. It then uses the cached file named by the MD5
 * of the play URL, or asks the registered download listener to fetch it through a
 * DownloadCallbackAdapter. Results come back through MusicItemDownloadListener, which posts to the
 * main thread, ignores stale results, clears the loading flag and notifies the
 * MusicAdapterListener. Every state change rebinds the whole list with notifyDataSetChanged.
 */
package com.sollanor.fuport.editor.panel.music

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.android.maya_faceu_android.record.music.MusicInfoEntity
import com.sollanor.fuport.contants.Constants
import com.sollanor.fuport.editor.R
import com.sollanor.fuport.online.MusicDownloadListenerHolder
import com.sollanor.fuport.uimodule.image.FuImageView
import com.facebook.drawee.generic.RoundingParams
import com.lemon.ltcommon.extension.roundToInt
import com.lm.components.utils.Md5Utils
import java.io.File

class MusicAdapter(val context: Context, private val itemWidth: Int) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Index of the highlighted entry, where -1 means none. It starts at 0, so the first entry is
     * drawn as selected and playing before any tap.
     */
    private var selectedPosition: Int = 0
    /**
     * True from selectMusic until the download result for the selected entry arrives; it switches
     * the selected cell between the spinner and the playing animation.
     */
    private var loading: Boolean = false
    /**
     * Read only at bind time, so a change shows after the list is rebound.
     */
    internal var darkTheme: Boolean = false
    internal var listener: MusicAdapterListener? = null
    /**
     * Filled by callers; a position indexes this list, and the change cell sits at position
     * musicList.size.
     */
    internal val musicList: ArrayList<MusicInfoEntity.Music> = ArrayList()
    /**
     * Download results are posted here before they touch selection state or notify the
     * RecyclerView.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Shared by every item icon so that covers are drawn as circles.
     */
    private val roundingParams = RoundingParams()

    init {
        roundingParams.setRoundAsCircle(true)
    }

    // The extra last position holds the "change music" item
    override fun getItemViewType(position: Int): Int {
        // With 3 songs, positions 0–2 are TYPE_ITEM and position 3 is TYPE_CHANGE.
        return if (position == musicList.size) TYPE_CHANGE else TYPE_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            TYPE_ITEM -> {
                // The view is inflated without a parent, so the layout params are set by hand: the
                // width comes from the constructor and the height from 80.roundToInt().
                val view = View.inflate(context, R.layout.item_choose_music, null)
                val layoutParams = RecyclerView.LayoutParams(
                    itemWidth,
                    80.roundToInt().toInt()
                )
                view.layoutParams = layoutParams
                return MusicViewHolder(
                    view
                )
            }
            TYPE_CHANGE -> {
                val view = View.inflate(context, R.layout.item_choose_music_change, null)
                val layoutParams = RecyclerView.LayoutParams(
                    itemWidth,
                    80.roundToInt().toInt()
                )
                view.layoutParams = layoutParams
                return MusicChangeViewHolder(view)
            }
            else -> return super.createViewHolder(parent, viewType)
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MusicViewHolder) {
            // Marks the holder as not recyclable, so RecyclerView does not reuse it for another
            // entry; the click listener below captures this position.
            holder.setIsRecyclable(false)
            val itemHolder:MusicViewHolder = holder
            itemHolder.icon.hierarchy.setRoundingParams(roundingParams)
            val music = musicList[position]
            itemHolder.icon.hierarchy.setPlaceholderImage(R.drawable.ic_choose_music_placeholder)
            // The tag remembers the cover URL last set on this icon, so setImageURI runs only when
            // the cover changes, not on every notifyDataSetChanged.
            val coverUrl = itemHolder.icon.getTag(R.id.choose_music_item)
            if (coverUrl == null || coverUrl != music.coverUrl) {
                itemHolder.icon.setImageURI(music.coverUrl)
            }
            itemHolder.icon.setTag(R.id.choose_music_item, music.coverUrl)
            itemHolder.nameText.text = music.title
            val color: Int
            if (darkTheme) {
                color = ContextCompat.getColor(context, R.color.white)
            } else {
                color = ContextCompat.getColor(context, R.color.app_text)
            }
            itemHolder.nameText.setTextColor(color)
            // Selected and loading shows the spinner and inner border. Selected and loaded shows
            // the shadow, outer border and playing animation. Unselected shows only the inner
            // border.
            if (position == selectedPosition) {
                if (loading) {
                    itemHolder.loadingView.visibility = View.VISIBLE
                    itemHolder.playingAnimation.visibility = View.INVISIBLE
                    itemHolder.shadowView.visibility = View.GONE
                    itemHolder.outerBorderView.visibility = View.GONE
                    itemHolder.insideBorderView.visibility = View.VISIBLE

                } else {
                    itemHolder.loadingView.visibility = View.GONE
                    itemHolder.shadowView.visibility = View.VISIBLE
                    itemHolder.playingAnimation.visibility = View.VISIBLE
                    itemHolder.playingAnimation.playAnimation()
                    itemHolder.outerBorderView.visibility = View.VISIBLE
                    itemHolder.insideBorderView.visibility = View.GONE
                }
            } else {
                itemHolder.loadingView.visibility = View.INVISIBLE
                itemHolder.playingAnimation.visibility = View.INVISIBLE
                itemHolder.shadowView.visibility = View.GONE
                itemHolder.outerBorderView.visibility = View.GONE
                itemHolder.insideBorderView.visibility = View.VISIBLE
            }


            // onItemClicked fires first in both cases. Tapping another entry selects it, while
            // tapping the selected entry deselects it and reports a cancel.
            itemHolder.view.setOnClickListener {
                listener?.onItemClicked(position)
                if (position != selectedPosition) {
                    selectMusic(position)
                } else {
                    // -1 matches no position, so every entry rebinds as unselected and a pending
                    // download result for this entry is dropped by MusicItemDownloadListener.
                    selectedPosition = -1
                    listener?.onItemCancelled(position, music.musicId)
                    notifyDataSetChanged()
                }
            }
        } else if (holder is MusicChangeViewHolder) {
            val changeHolder = holder as MusicChangeViewHolder
            val color: Int
            if (darkTheme) {
                color = ContextCompat.getColor(context, R.color.white)
            } else {
                color = ContextCompat.getColor(context, R.color.app_text)
            }
            changeHolder.changeNameText.setTextColor(color)
            // The change action is not sent here; it fires from animationListener once the scale
            // animation ends.
            changeHolder.changeIcon.setOnClickListener {
                val animation = AnimationUtils.loadAnimation(context, R.anim.anim_choose_music_scale)
                animation.setAnimationListener(changeHolder.animationListener)
                changeHolder.changeIcon.startAnimation(animation)
            }
        }
    }

    override fun getItemCount(): Int {
        // An empty list shows nothing, not even the change cell; otherwise one slot is added, so 3
        // songs give 4 items.
        return if (musicList.size == 0) musicList.size else musicList.size + 1
    }

    /**
     * Precondition: position indexes musicList. The entry is marked selected and loading and the
     * list is rebound before any download starts, so the spinner shows at once.
     */
    fun selectMusic(position: Int) {
        selectedPosition = position
        loading = true
        notifyDataSetChanged()
        val music = musicList[position]
        val musicListener = MusicItemDownloadListener(
            position, music.title, music.author, music.musicId
        )
        // The same play URL always maps to the same file under RECOMMEND_AUDIO_DIR, which serves
        // as the cache.
        val fileName = Md5Utils.md5(music.playUrl)
        val filePath = Constants.RECOMMEND_AUDIO_DIR + "/" + fileName
        val targetFile = File(filePath)
        // A cached file completes through the same listener, so its result is still posted to the
        // main thread and checked against the selection.
        if (targetFile.exists()) {
            musicListener.onDownloadSuccess(filePath)
        } else {
            // If no listener is registered, nothing is requested and the entry stays in the
            // loading state.
            MusicDownloadListenerHolder.getInstance().getListener()?.onMusicSelected(music.playUrl, filePath, DownloadCallbackAdapter(musicListener))
        }
    }

    override fun getItemId(position: Int): Long {
        // Ids are plain positions, so they do not follow an entry when the list changes.
        return position.toLong()
    }

    /**
     * Host callbacks: onMusicPrepared gives the ready file path and metadata, a failed load sends
     * onLoadFailed then onItemCancelled, and onChangeAnimationEnd follows the change cell's
     * animation.
     */
    interface MusicAdapterListener {
        fun onItemClicked(position: Int)

        fun onItemCancelled(position: Int, musicId: Long)

        fun onMusicPrepared(position: Int, filePath: String, title: String, author: String, id: Long)

        fun onChangeAnimationEnd()

        fun onLoadFailed()
    }

    /**
     * Carries the position and metadata of one selectMusic request. Both callbacks drop their
     * result if the selection has moved, e.g. when entry 2 is tapped while entry 1 is still
     * downloading.
     */
    inner class MusicItemDownloadListener internal constructor(
        private val position: Int,
        private val title: String,
        private val artist: String,
        private val musicId: Long
    ) : MusicDownloadListener {

        override fun onDownloadSuccess(filePath: String) {
            mainHandler.post {
                if (position != selectedPosition) {
                    return@post
                }
                loading = false
                notifyDataSetChanged()
                listener?.onMusicPrepared(position, filePath, title, artist, musicId)
            }
        }

        override fun onDownloadFailed() {
            mainHandler.post {
                if (position != selectedPosition) {
                    return@post
                }
                loading = false
                // Failure clears the selection, so the entry rebinds as unselected before the host
                // is told.
                selectedPosition = -1
                notifyDataSetChanged()
                listener?.onLoadFailed()
                listener?.onItemCancelled(position, musicId)
            }
        }
    }

    /**
     * The shadow and the two border views are only toggled in onBindViewHolder to show selection
     * state.
     */
    inner class MusicViewHolder(internal val view: View) : RecyclerView.ViewHolder(view) {
        val icon:FuImageView = view.findViewById(R.id.iv_choose_music_icon)
        val nameText: TextView = view.findViewById<TextView>(R.id.tv_choose_music_name)
        val playingAnimation: LottieAnimationView = view.findViewById<LottieAnimationView>(R.id.lt_choose_music_playing)
        val loadingView:ProgressBar = view.findViewById<ProgressBar>(R.id.pb_choose_music_loading)
        val shadowView: View
        val outerBorderView: View
        val insideBorderView: View

        init {
            shadowView = view.findViewById<View>(R.id.view_choose_music_shadow)
            outerBorderView = view.findViewById<View>(R.id.view_outer_border)
            insideBorderView = view.findViewById<View>(R.id.view_inside_border)
        }
    }

    inner class MusicChangeViewHolder(private val view: View) :
        RecyclerView.ViewHolder(view) {

        val changeIcon:ImageView
        val changeNameText:TextView
        /**
         * Created once per holder and attached to each new scale animation on every click.
         */
        var animationListener: Animation.AnimationListener

        init {
            this.animationListener = object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}

                override fun onAnimationRepeat(animation: Animation) {}

                override fun onAnimationEnd(animation: Animation) {
                    listener?.onChangeAnimationEnd()
                }

            }
            changeIcon = view.findViewById<ImageView>(R.id.iv_choose_music_change_icon)
            changeNameText = view.findViewById<TextView>(R.id.tv_choose_music_change_name)
        }
    }

    companion object {
        /**
         * View type ids shared by getItemViewType and onCreateViewHolder.
         */
        private val TYPE_ITEM = 1
        private val TYPE_CHANGE = 2
    }
}
