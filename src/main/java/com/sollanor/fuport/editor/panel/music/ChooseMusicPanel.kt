/*
 * A bottom panel for picking music: a horizontal RecyclerView of tracks, a title, and an
 * original-sound toggle, with playback through a MusicPlayer that follows a LifecycleOwner. setup
 * must be called after construction; it stores the listeners and theme and registers the panel as
 * a lifecycle observer. Without a network it shows an error tip whose reload runs setup again.
 * Adapter callbacks in useMusicLsn record the current track, play it, and notify the
 * OperateListener and ReportListener. A change animation fades the list and title out, swaps in
 * the next page of the paged source, and fades them back in.
 */
package com.sollanor.fuport.editor.panel.music

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.maya_faceu_android.record.music.MusicHolder
import com.android.maya_faceu_android.record.music.MusicInfoEntity
import com.sollanor.fuport.common.bitmap.ScreenInfo
import com.sollanor.fuport.filter.view.FilterLoadErrorView
import com.sollanor.fuport.filter.view.ReloadableLayout
import com.sollanor.fuport.uimodule.anim.EaseInterpolators
import com.lemon.ltcommon.extension.roundToInt
import com.lm.components.utils.DirUtils
import com.lm.components.utils.NetworkUtils
import my.maya.android.sdk.service_seek.ServiceLocator

class ChooseMusicPanel @JvmOverloads constructor(
    ctx: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RelativeLayout(ctx, attrs, defStyle), LifecycleObserver {
    /**
     * Attached to the fade-out built in onChangeAnimationEnd. Its start scrolls to the first item,
     * and its end swaps in the next page and fades the views back in.
     */
    private val animationListener: Animation.AnimationListener = object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation?) {
        }

        override fun onAnimationEnd(animation: Animation?) {
            musicAdapter?.let {
                // The page swap is skipped until the lateinit wrapper has been assigned, but the
                // fade-in below still runs.
                if (!this@ChooseMusicPanel::adapterSourcePageWrapper.isInitialized) return@let
                val wrapper = adapterSourcePageWrapper
                // Move to the next page, wrapping around after the last one
                wrapper.currentPage = (wrapper.currentPage + wrapper.pageCount + 1) % wrapper.pageCount
                // Example: with pageCount 3 and currentPage 2, the new page is (2+3+1)%3 = 0.
                // Adding pageCount keeps the left operand non-negative when currentPage is -1.
                val page = wrapper.currentPage
                // The last page runs to the end of sourceList, so it may be short. With 23 items
                // and pageSize 10, page 2 is subList(20, 23), which holds 3 items.
                val pageMusicList: List<MusicInfoEntity.Music> = if (page == wrapper.pageCount - 1) {
                    wrapper.sourceList.subList(page * wrapper.pageSize, wrapper.sourceList.size)
                } else if (page < 0 || wrapper.pageCount - 1 <= page) {
                    emptyList()
                } else {
                    // Middle pages take exactly pageSize items; page 1 is subList(10, 20).
                    wrapper.sourceList.subList(wrapper.pageSize * page, (page + 1) * wrapper.pageSize)
                }
                // The adapter's listener and theme are set again on every swap. The subList view
                // is copied into the adapter's own list, and the adapter is then reattached to the
                // RecyclerView.
                it.listener = useMusicLsn
                it.darkTheme = fullScreen
                it.musicList.clear()
                it.musicList.addAll(pageMusicList)
                it.notifyDataSetChanged()
                it.selectMusic(0)
                musicList?.adapter = it
            }
            // This mirrors the fade-out, which ends at 0.3 alpha. fillAfter keeps full alpha after
            // the 250 ms delay and the fade, and one instance drives both views.
            val alphaAnimation = AlphaAnimation(0.3f, 1f).apply {
                startOffset = 250
                fillAfter = true
                duration = ANIM_DURATION
                interpolator = EaseInterpolators.easeOutDecelerate()
            }
            musicList?.startAnimation(alphaAnimation)
            titleView?.startAnimation(alphaAnimation)
        }

        override fun onAnimationStart(animation: Animation?) {
            scrollToPosition(0)
        }

    }
    /**
     * The distance the container slides down when the empty area is clicked.
     */
    internal val panelHeight: Float =
        context.resources.getDimension(com.sollanor.fuport.editor.R.dimen.music_panel_height)
    private lateinit var adapterSourcePageWrapper: PagedList<MusicInfoEntity.Music>
    private var lifecycleOwner: LifecycleOwner? = null
    private var musicSource: String? = null
    private var fullScreen: Boolean = false
    private var enableLoading: Boolean = false
    private var autoPlay: Boolean = false
    var iMusicPanelOperateLsn: OperateListener? = null
    var iReport: ReportListener? = null

    private val tag = "MusicPanel"
    /**
     * This starts as true. toggleMusic flips it, and the OperateListener gets its inverse as the
     * mute flag.
     */
    private var musicEnabled = true
    /**
     * An empty path means no track is selected. onItemCancelled clears it, and onResume checks it
     * before resuming.
     */
    private var currentMusicPath: String = ""
    private var currentMusicArtist: String = ""
    private var currentMusicId: Long = -1L
    internal var panelContainer: RelativeLayout? = null
    internal var musicList: RecyclerView? = null
    private var titleView: TextView? = null
    private var originalSoundView: TextView? = null
    private var loadErrorView: FilterLoadErrorView? = null
    var itemWidth: Int = 0
    var rvLeftPadding = 0
    private var musicAdapter: MusicAdapter? = null
    private var musicPlayer: MusicPlayer? = null

    val isVisible: Boolean
        get() = visibility == View.VISIBLE

    init {
        LayoutInflater.from(context).inflate(
            com.sollanor.fuport.editor.R.layout.layout_music_panel, this
        )
        panelContainer =
            findViewById(com.sollanor.fuport.editor.R.id.rl_music_panel) as RelativeLayout
        musicList =
            findViewById( com.sollanor.fuport.editor.R.id.rv_music_panel) as RecyclerView
        titleView =
            findViewById(com.sollanor.fuport.editor.R.id.tv_music_panel_title) as TextView
        originalSoundView =
            findViewById(com.sollanor.fuport.editor.R.id.tv_music_panel_original_sound) as TextView
        loadErrorView =
            findViewById(com.sollanor.fuport.editor.R.id.view_music_panel_load_state) as FilterLoadErrorView
        loadErrorView?.setErrorTip(context.getString(com.sollanor.fuport.editor.R.string.str_load_music_error_tip))
        // The results are passed to setPadding, so they are used as pixels.
        val leftPadding = 15.roundToInt().toInt()
        val sparse = 54.roundToInt().toInt()
        // Fits MUSIC_LIST_ITEM_W_SPEC items across the screen. A 1080-pixel screen gives 1080/5.5
        // = 196.
        itemWidth =
            (ScreenInfo.getScreenWidth() / MUSIC_LIST_ITEM_W_SPEC.toFloat()).toInt()
        // This makes a sparse-wide region centred in the first item start leftPadding from the
        // edge. If leftPadding were 45 and sparse 162, it gives 45 - (196-162)/2 = 28. The value
        // goes negative when itemWidth - sparse exceeds twice leftPadding.
        rvLeftPadding = leftPadding - (itemWidth - sparse) / 2
        musicList?.setPadding(rvLeftPadding, 0, 0, 0)
        musicAdapter = MusicAdapter(context!!, itemWidth)
        musicAdapter?.setHasStableIds(true)
        musicList?.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        musicList?.adapter = musicAdapter
        musicPlayer = MusicPlayer(context!!)

        originalSoundView?.setOnClickListener { toggleMusic() }
        // Resets translationY to 0 and then slides the container down by panelHeight over 300 ms.
        // HideAnimatorListener then hides the whole panel.
        findViewById<View>(com.sollanor.fuport.editor.R.id.view_music_panel_empty).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                panelContainer?.run {
                    translationY = 0f
                    animate().translationY(panelHeight)
                        .setDuration(300)
                        .setListener(HideAnimatorListener(this@ChooseMusicPanel)).start()
                }
            }
        })
        // Consumes clicks on the panel so they don't reach the empty area that hides it
        panelContainer?.setOnClickListener(OnClickListener {
        })
        // The loading state stays visible from construction until other code changes it.
        // setupReloadListener can switch it to the error tip.
        loadErrorView?.showLoading()
        loadErrorView?.setLoadingTips(context.getString(com.sollanor.fuport.editor.R.string.str_loading_recommend_music))
    }
    /**
     * The reload listener calls this again with the stored fields, so every parameter is stored
     * before the network check.
     */
    fun setup(
        lifecycleOwner: LifecycleOwner, autoPlay: Boolean, musicSource: String?,
        fullScreen: Boolean, operateListener: OperateListener?,
        reportListener: ReportListener?, enableLoading: Boolean
    ) {
        this.iReport = reportListener
        lifecycleOwner.lifecycle.addObserver(this)
        this.lifecycleOwner = lifecycleOwner
        this.musicSource = musicSource
        this.fullScreen = fullScreen
        this.iMusicPanelOperateLsn = operateListener
        this.autoPlay = autoPlay
        this.enableLoading = enableLoading
        applyTheme(fullScreen)
        // When offline, the panel shows the error tip and arms a reload that runs setup again.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            setupReloadListener()
        } else {
            if (musicSource != null) {
                ServiceLocator.getService(MusicHolder::class.java)
            }
        }
    }

    /**
     * fullScreen selects the dark variant, with a semi-transparent black background and white text
     * and icons. Otherwise the panel uses a white background with app_text text.
     */
    private fun applyTheme(fullScreen: Boolean) {
        loadErrorView?.setFullScreenRatio(fullScreen)
        val bgColor =
            if (fullScreen) getColor(com.sollanor.fuport.editor.R.color.black_sixty_percent) else getColor(com.sollanor.fuport.editor.R.color.white)
        val textColor =
            if (fullScreen) getColor(com.sollanor.fuport.editor.R.color.white) else getColor(com.sollanor.fuport.editor.R.color.app_text)

        val iconResId =
            if (fullScreen) com.sollanor.fuport.editor.R.drawable.ic_choose_music_recommend_white else com.sollanor.fuport.editor.R.drawable.ic_choose_music_recommend
        // setCompoundDrawables does not size the drawable, so the bounds are set to its minimum
        // size first.
        ContextCompat.getDrawable(context, iconResId)?.apply {
            setBounds(0, 0, minimumWidth, minimumHeight)
        }?.let {
            titleView?.setCompoundDrawables(it, null, null, null)
        }

        panelContainer?.setBackgroundColor(bgColor)
        titleView?.setTextColor(textColor)
        originalSoundView?.setTextColor(textColor)
    }

    private fun getColor(resId: Int): Int {
        return ContextCompat.getColor(context, resId)
    }

    /**
     * onReload shows the loading state again. If no lifecycleOwner has been stored, it does
     * nothing more.
     */
    private fun setupReloadListener() {
        loadErrorView?.showErrorTip()
        loadErrorView?.setReloadListener(object : ReloadableLayout.ReloadListener {
            override fun onReload() {
                loadErrorView?.showLoading()
                lifecycleOwner?.let {
                    setup(
                        it, autoPlay, musicSource, fullScreen, iMusicPanelOperateLsn,
                        iReport, enableLoading
                    )
                }
            }
        })
    }

    private fun toggleMusic() {
        musicEnabled = !musicEnabled

        // The selected icon is used in both themes; only the unselected icon depends on
        // fullScreen.
        val iconResId = if (musicEnabled) com.sollanor.fuport.editor.R.drawable.ic_choose_music_selectd else {

            if (fullScreen) com.sollanor.fuport.editor.R.drawable.ic_choose_music_normal_white else com.sollanor.fuport.editor.R.drawable.ic_choose_music_normal
        }
        ContextCompat.getDrawable(context, iconResId)?.apply {
            setBounds(0, 0, minimumWidth, minimumHeight)
        }?.let {
            originalSoundView?.setCompoundDrawables(it, null, null, null)
        }
        // The OperateListener receives the inverse of musicEnabled as mute.
        // ReportListener.onMuteChanged receives musicEnabled as it is.
        iMusicPanelOperateLsn?.setMute(!musicEnabled)
        iReport?.onMuteChanged(musicEnabled)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        musicPlayer?.pause()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        musicPlayer?.stop()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {

        // A player marked disabled by onDestroy makes the inline return exit onResume entirely. An
        // existing MediaPlayer with a current path is resumed with start. Otherwise play is called
        // with the current path, which may be empty.
        musicPlayer?.run {
            if (disabled) {
                return
            }
            val mediaPlayer = player
            if (mediaPlayer != null && !DirUtils.isEmptyString(currentMusicPath)) {
                mediaPlayer.start()
            } else {
                play(currentMusicPath, preparedListener)
            }
        }

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // The disabled flag stops later ON_RESUME events from restarting playback.
        musicPlayer?.stop()
        musicPlayer?.disabled = true
    }

    fun scrollToPosition(position: Int) {
        // Posting defers the scroll to a later main-thread message, so it runs after work already
        // queued, such as layout for a just-replaced page.
        val handler = Handler(Looper.getMainLooper())
        handler.post(ScrollToPositionRunnable(this, position))
    }

    /**
     * Installed on the adapter during each page swap.
     */
    val useMusicLsn = object : MusicAdapter.MusicAdapterListener {
        override fun onItemCancelled(position: Int, musicId: Long) {
            // Clearing the path stops onResume from resuming this track. The host gets empty
            // strings for path and artist.
            currentMusicPath = ""
            musicPlayer?.pause()
            iReport?.reportMusic(musicId.toString(), position.toString(), true)
            titleView?.text = context.getString(com.sollanor.fuport.editor.R.string.str_recommend_music)
            iMusicPanelOperateLsn?.onMusicChanged("", "")
        }

        override fun onChangeAnimationEnd() {
            // Fades to 0.3 alpha. The listener is set on the shared instance before the title
            // starts it, so the page swap follows when the fade ends.
            val alphaAnimation = AlphaAnimation(1f, 0.3f).apply {
                duration = ANIM_DURATION
                interpolator = EaseInterpolators.easeOutDecelerate()
            }
            musicList?.startAnimation(alphaAnimation)
            alphaAnimation.setAnimationListener(animationListener)
            titleView?.startAnimation(alphaAnimation)
            iReport?.onReportExposure()
        }

        override fun onLoadFailed() {
            iMusicPanelOperateLsn?.onRecommend()
        }

        override fun onItemClicked(position: Int) {
            scrollToPosition(position)
        }

        override fun onMusicPrepared(
            position: Int, musicPath: String, musicArtist: String,
            musicName: String, musicId: Long
        ) {
            // When autoPlay is set and music is enabled, toggleMusic turns music off and sends
            // setMute(true).
            if (context == null) {
                return
            }
            if (autoPlay && musicEnabled) {
                toggleMusic()
            }
            this@ChooseMusicPanel.currentMusicPath = musicPath
            this@ChooseMusicPanel.currentMusicArtist = musicArtist
            this@ChooseMusicPanel.currentMusicId = musicId
            this@ChooseMusicPanel.currentMusicPath = musicPath
            // MusicPreparedListener starts the MediaPlayer once preparation completes.
            musicPlayer?.play(currentMusicPath, MusicPreparedListener(musicPath))
            // The title is built as artist-name.
            titleView?.text = "$musicArtist-$musicName"
            iMusicPanelOperateLsn?.onMusicChanged(musicPath, musicArtist)
            iReport?.reportMusic(musicId.toString(), position.toString(), false)
        }
    }

    /**
     * Stops playback when the view leaves the window, independent of lifecycle events.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        musicPlayer?.stop()
    }

    /**
     * Callbacks to the host. onMusicChanged gets empty strings when a track is cancelled, onHidden
     * comes from HideAnimatorListener, and onRecommend comes from an adapter load failure.
     */
    interface OperateListener {
        fun onRecommend()

        fun onHidden()

        fun onShown()

        fun onMusicChanged(musicPath: String, musicArtist: String)

        fun setMute(mute: Boolean)
    }

    interface ReportListener {

        fun onReportExposure()

        fun onReportClose()

        fun onMuteChanged(mute: Boolean)

        /**
         * The ids and positions arrive as strings, and isCancelled is true only from
         * onItemCancelled.
         */
        fun reportMusic(musicId: String, position: String, isCancelled: Boolean)
    }

    class MusicPreparedListener(private val path: String) :
        MediaPlayer.OnPreparedListener {
        override fun onPrepared(mp: MediaPlayer?) {
            mp?.run {
                start()
            }
        }
    }

    companion object {

        /**
         * The number of list items that fit across the screen width.
         */
        private const val MUSIC_LIST_ITEM_W_SPEC = 5.5f

        /**
         * Shared by the fade-out and fade-in animations.
         */
        private const val ANIM_DURATION: Long = 350
    }
}
